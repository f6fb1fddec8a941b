package com.jalrolix.function.dto.debit;

import com.jalrolix.common.dto.db.BaseDto;

public class CustomerDto extends BaseDto {
	private static final long serialVersionUID = 1L;
}
