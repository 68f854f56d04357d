package com.fc2.fc2blog.controller;

/**
 * 選択肢表示用クラス<br>
 * toString()で問題文を返す
 *
 */
class SelectQuestionData {
	/** 選択肢問題番号 */
	private int no = -1;
	/** その問題の問題文・テキスト(以降Question) */
	private String question = "";
	
	/**
	 * コンストラクタ
	 * @param _no 選択肢問題番号
	 * @param _question その問題の問題文・テキスト(以降Question)
	 */
	public SelectQuestionData(int _no, String _question) {
		no = _no;
		question = _question;
	}
	/**
	 * 選択肢問題番号を戻す
	 * @return 選択肢問題番号
	 */
	public int getNo() {
		return no;
	}
	/**
	 * 問題文を戻す
	 * @return 問題文
	 */
	public String getQuestion() {
		return question;
	}
	@Override
	public String toString() {
		// Returns only the question text, so list widgets that display toString() show it without
		// the number.
		return question;
	}
}
