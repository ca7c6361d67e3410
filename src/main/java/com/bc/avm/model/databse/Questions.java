package com.bc.avm.model.databse;

/**
 * Holds one question for an episode, linked by episodeId. The long constructor fills ten fields.
 * The last four fields, questionLayout, isAttempted, userResponse and isCorrect, are set only
 * through their setters.
 */
public class Questions {

	public Questions() {
		
	}
	
	/**
	 * The arguments are stored in the order given. Because most of them are Strings, two of them
	 * swapped by mistake still compile, so the call order must match the parameter list exactly.
	 */
	public Questions(String id, String episodeId, String questionType,
			String questionRubric, String questionBody, String optionLayout,
			String responseType, String options, String answers,
			String modelParagraph) {
		super();
		this.id = id;
		this.episodeId = episodeId;
		this.questionType = questionType;
		this.questionRubric = questionRubric;
		this.questionBody = questionBody;
		this.optionLayout = optionLayout;
		this.responseType = responseType;
		this.options = options;
		this.answers = answers;
		this.modelParagraph = modelParagraph;
	}


	private static final String TAG = "Questions";
	private String id;
	private String episodeId;
	private String questionType;
	private String questionRubric;
	private String questionBody;
	private String optionLayout;
	private String responseType;
	/**
	 * The options and the answers are each kept as one string. Any splitting or parsing of them
	 * happens outside this class.
	 */
	private String options;
	private String answers;
	private String modelParagraph;
	/**
	 * Not set by either constructor, so it stays null until setQuestionLayout is called.
	 */
	private String questionLayout;
	/**
	 * Along with isCorrect below, this starts false. A new question therefore reads as not
	 * attempted and not correct until the setters change it.
	 */
	private boolean isAttempted;
	private String userResponse;
	private boolean isCorrect;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getQuestionType() {
		return questionType;
	}
	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}
	public String getQuestionRubric() {
		return questionRubric;
	}
	public void setQuestionRubric(String questionRubric) {
		this.questionRubric = questionRubric;
	}
	public String getQuestionBody() {
		return questionBody;
	}
	public void setQuestionBody(String questionBody) {
		this.questionBody = questionBody;
	}
	public String getOptionLayout() {
		return optionLayout;
	}
	public void setOptionLayout(String optionLayout) {
		this.optionLayout = optionLayout;
	}
	public String getResponseType() {
		return responseType;
	}
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	public String getOptions() {
		return options;
	}
	public void setOptions(String options) {
		this.options = options;
	}
	public String getAnswers() {
		return answers;
	}
	public void setAnswers(String answers) {
		this.answers = answers;
	}
	public String getModelParagraph() {
		return modelParagraph;
	}
	public void setModelParagraph(String modelParagraph) {
		this.modelParagraph = modelParagraph;
	}
	public String getQuestionLayout() {
		return questionLayout;
	}
	public void setQuestionLayout(String questionLayout) {
		this.questionLayout = questionLayout;
	}
	public boolean isAttempted() {
		return isAttempted;
	}
	public void setAttempted(boolean isAttempted) {
		this.isAttempted = isAttempted;
	}
	public String getUserResponse() {
		return userResponse;
	}
	public void setUserResponse(String userResponse) {
		this.userResponse = userResponse;
	}
	public boolean isCorrect() {
		return isCorrect;
	}
	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

}
