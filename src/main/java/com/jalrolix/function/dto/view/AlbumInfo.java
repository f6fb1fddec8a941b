package com.jalrolix.function.dto.view;

import java.io.Serializable;

public class AlbumInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
