/*
 * Holds one user's answer to one flash card question, tied to it by project ID and the question's
 * qId. The enum's int codes are the stored form of the answer, and getValue maps a code back to
 * its constant.
 */
package com.zenrono.flashlib.data;

/**
 * A user's answer to a flash card question: whether they knew it.
 */
public class Response {

	public enum RESPONSE_TYPE {
		KNEW(0),
		DID_NOT_KNEW(1);

		private int code;

		private RESPONSE_TYPE(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		public static RESPONSE_TYPE getValue(int code) {
			RESPONSE_TYPE[] values = RESPONSE_TYPE.values();
			for (RESPONSE_TYPE responseType : values) {
				if (responseType.getCode() == code) {
					return responseType;
				}
			}
			// Any code other than 0 or 1 falls back to KNEW. For example getValue(7) gives KNEW,
			// never null.
			return KNEW;
		}
	}

	private int id;
	private int projectId;
	// qId of the question.
	private String questionId;
	private String userId;
	/**
	 * Null until setResponseType is called; getCode on it would then throw.
	 */
	private RESPONSE_TYPE responseType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public RESPONSE_TYPE getResponseType() {
		return responseType;
	}

	public void setResponseType(RESPONSE_TYPE responseType) {
		this.responseType = responseType;
	}
}
