/*
 * Records one answer a user gave: the question id, the episode id, the response text, and whether
 * it was correct.
 */
package com.bc.avm.model.databse;

public class UserResponse {

	private static final String TAG = "UserResponse";
	private String questionId;
	private String episodeId;
	private String responseData;
	/**
	 * Stored as an int but read as a boolean. Callers pass the int through the constructor or
	 * through setIsCorrect.
	 */
	private int isCorrect;
	
	public UserResponse() {
		
	}
	
	public UserResponse(String questionId, String episodeId,
			String responseData, int isCorrect) {
		super();
		this.questionId = questionId;
		this.episodeId = episodeId;
		this.responseData = responseData;
		this.isCorrect = isCorrect;
	}
	public String getQuestionId() {
		return questionId;
	}
	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getResponseData() {
		return responseData;
	}
	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
	public boolean getIsCorrect() {
		// Only 0 reads as false. Any other value, such as 1 or -1, reads as true.
		return (this.isCorrect == 0) ? false : true;
	}
	public void setIsCorrect(int isCorrect) {
		this.isCorrect = isCorrect;
	}
}
