/*
 * A question-and-answer message built on ShareInfoResponse, holding an id, a type string, one
 * QuestionEntity and a list of AnswerEntity replies. The class itself is Serializable.
 */
package com.elvoria.model.entity;

import com.elvoria.model.net.album.ShareInfoResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionMessageEntity extends ShareInfoResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String qaid = "";
	private String type = "";
	private QuestionEntity question = null;
	private ArrayList<AnswerEntity> answer = new ArrayList<AnswerEntity>();

	/**
	 * Keeps the field defaults: empty id and type, a null question and an empty answer list.
	 */
	public QuestionMessageEntity() {

	}

	/**
	 * Stores all arguments as given with no null checks, so answer can become null here or through
	 * setAnswer, which cannot happen after the no-arg constructor.
	 */
	public QuestionMessageEntity(String qaid, String type, QuestionEntity question, ArrayList<AnswerEntity> answer) {

		this.qaid = qaid;
		this.type = type;
		this.question = question;
		this.answer = answer;
	}

	public String getQaid() {
	    return qaid;
	}

	public void setQaid(String qaid) {
	    this.qaid = qaid;
	}

	public String getType() {
	    return type;
	}

	public void setType(String type) {
	    this.type = type;
	}

	public QuestionEntity getQuestion() {
	    return question;
	}

	public void setQuestion(QuestionEntity question) {
	    this.question = question;
	}

	public ArrayList<AnswerEntity> getAnswer() {
	    return answer;
	}

	public void setAnswer(ArrayList<AnswerEntity> answer) {
	    this.answer = answer;
	}

	@Override
	public String toString() {
		// Prints question and answer through their own toString methods.
		return "QuestionMessageEntity [qaid=" + qaid + ", type=" + type + ", question=" + question + ", answer=" + answer + "]";
	}

}
