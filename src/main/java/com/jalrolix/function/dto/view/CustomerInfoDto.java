package com.jalrolix.function.dto.view;

import java.io.Serializable;

public class CustomerInfoDto implements Serializable {
	private static final long serialVersionUID = 1L;
}
