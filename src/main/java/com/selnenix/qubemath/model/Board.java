/*
 * Holds one question record as plain data: an int sequence number plus eleven strings for
 * category, type, difficulty, question text, four examples, two answers and a count. Values are
 * stored exactly as passed, with no checks, so nulls pass through unchanged. Accessor names copy
 * each field's underscore spelling.
 */
package com.selnenix.qubemath.model;

public class Board
{
	/**
	 * Fields have package access, so other classes in this package can read and write them
	 * directly without the accessors.
	 */
	int seq;
	String category;
	String question_type;
	String difficulty;
	String question;
	String example_1;
	String example_2;
	String example_3;
	String example_4;
	String answer_1;
	String answer_2;
	/**
	 * Stored as text rather than a number, so callers needing a count must parse it.
	 */
	String counts;
	
	/**
	 * Leaves seq at 0 and every string null until the setters fill them in.
	 */
	public Board() {}

	/**
	 * Argument order matches the field order above; ten of the parameters are strings, so swapping
	 * two of them still compiles.
	 */
	public Board(int seq, String category, String question_type, String difficulty, String question, String example_1, String example_2, String example_3, String example_4, String answer_1, String answer_2, String counts)
	{
		super();
		this.seq = seq;
		this.category = category;
		this.question_type = question_type;
		this.difficulty = difficulty;
		this.question = question;
		this.example_1 = example_1;
		this.example_2 = example_2;
		this.example_3 = example_3;
		this.example_4 = example_4;
		this.answer_1 = answer_1;
		this.answer_2 = answer_2;
		this.counts = counts;
	}

	public int getSeq()
	{
		return seq;
	}

	public String getCategory()
	{
		return category;
	}

	public String getQuestion_type()
	{
		return question_type;
	}

	public String getDifficulty()
	{
		return difficulty;
	}

	public String getQuestion()
	{
		return question;
	}

	public String getExample_1()
	{
		return example_1;
	}

	public String getExample_2()
	{
		return example_2;
	}

	public String getExample_3()
	{
		return example_3;
	}

	public String getExample_4()
	{
		return example_4;
	}

	public String getAnswer_1()
	{
		return answer_1;
	}

	public String getAnswer_2()
	{
		return answer_2;
	}

	public String getCounts()
	{
		return counts;
	}

	public void setSeq(int seq)
	{
		this.seq = seq;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setQuestion_type(String question_type)
	{
		this.question_type = question_type;
	}

	public void setDifficulty(String difficulty)
	{
		this.difficulty = difficulty;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	public void setExample_1(String example_1)
	{
		this.example_1 = example_1;
	}

	public void setExample_2(String example_2)
	{
		this.example_2 = example_2;
	}

	public void setExample_3(String example_3)
	{
		this.example_3 = example_3;
	}

	public void setExample_4(String example_4)
	{
		this.example_4 = example_4;
	}

	public void setAnswer_1(String answer_1)
	{
		this.answer_1 = answer_1;
	}

	public void setAnswer_2(String answer_2)
	{
		this.answer_2 = answer_2;
	}

	public void setCounts(String counts)
	{
		this.counts = counts;
	}

}
