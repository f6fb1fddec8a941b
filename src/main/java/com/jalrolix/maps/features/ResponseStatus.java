/*
 * Maps the integer status codes of a map service response to enum constants and back, and renders
 * each constant as a Vietnamese message. Both fromCode and toString depend on the codes 0 to 6
 * matching the order of the message entries.
 */
package com.jalrolix.maps.features;

/**
 * Status codes of a map service response, with their Vietnamese descriptions.
 *
 */
public enum ResponseStatus {

	OK(0),
	INVALID_REQUEST(1),
	REQUEST_DENIED(2),
	UNKNOWN_ERROR(3),
	ZERO_RESULTS(4),
	ERROR(5),
	MAX_POINTS_EXCEEDED(6);
	
	private static final String undefinedMessage = "Trạng thái này chưa được định nghĩa";
	/**
	 * Indexed by code, so entry i must describe the constant whose code is i. Reordering entries
	 * or codes independently mismatches the texts.
	 */
	private static final String[] messages = new String[]{
		"Thành công",
		"Request không hợp lệ",
		"Request bị từ chối. Có thể do không có quyền truy cập dịch vụ",
		"Không rõ lỗi, có thể thành công nếu gửi lại",
		"Không có kết quả",
		"Có lỗi xảy ra khi xử lý",
		"Số điểm truyền vào quá nhiều",
	};
	private int code = 0;

	private ResponseStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static ResponseStatus fromCode(int code) {
		// Any code that is not matched, such as 9 or -1, yields UNKNOWN_ERROR, so fromCode(9) and
		// fromCode(3) return the same constant.
		ResponseStatus defaultStatus = UNKNOWN_ERROR;
		ResponseStatus[] values = new ResponseStatus[] { OK, INVALID_REQUEST, REQUEST_DENIED, UNKNOWN_ERROR, ZERO_RESULTS, ERROR, MAX_POINTS_EXCEEDED};
		for (int i = 0; i < values.length; i++) {
			if (values[i].getCode() == code) {
				defaultStatus = values[i];
				break;
			}
		}
		return defaultStatus;
	}

	@Override
	public String toString() {
		String message = undefinedMessage;
		if (this.code >= 0 && this.code < messages.length) {
			message = messages[this.code];
		}
		return message;
	}
}
