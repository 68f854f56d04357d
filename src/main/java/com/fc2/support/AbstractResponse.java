package com.fc2.support;

/**
 * お問い合わせフォームレスポンスクラス基底
 */
public abstract class AbstractResponse
{
	/** レスポンス成功状態値 */
	public final static int RESULT_OK = 1;
	/** レスポンス失敗状態値 */
	public final static int RESULT_FAILED = 2;

	/** 例外 */
	private Exception mException = null;
	/** レスポンス結果ページ */
	private String mHtml = null;

	/**
	 * コンストラクタ
	 *
	 * @param html HTML
	 */
	public AbstractResponse(final String html)
	{
		this.mException = null;
		this.mHtml = html;
	}

	/**
	 * コンストラクタ
	 *
	 * @param exception 例外
	 */
	public AbstractResponse(final Exception exception)
	{
		this.mException = exception;
		this.mHtml = null;
	}

	/**
	 * コンストラクタ
	 */
	public AbstractResponse()
	{
		this.mException = null;
		this.mHtml = null;
	}


	/**
	 * 例外が保持されているか調べます
	 *
	 * @return true:保持されている / false:保持されていない
	 */
	public boolean hasException()
	{
		// This is independent of the HTML, because setException can attach an exception to a
		// response built from HTML.
		return (this.mException != null);
	}

	/**
	 * 例外を設定します
	 *
	 * @param exception 例外クラス
	 */
	public void setException(final Exception exception)
	{
		this.mException = exception;
	}

	/**
	 * 例外クラスを取得します
	 *
	 * @return ({@link #mException}) 例外クラス
	 */
	public Exception getException()
	{
		return this.mException;
	}

	/**
	 *  HTMLを取得します
	 *
	 * @return ({@link #mHtml}) HTML
	 */
	public String getHtml()
	{
		return this.mHtml;
	}

	/**
	 * HTMLがあればHTMLを、例外があれば例外メッセージを文字列化します.
	 *
	 * @return ({@link #mHtml} or {@link #mException}) 文字列
	 */
	@Override
	public String toString()
	{
		// The HTML takes priority over the exception. With neither set, Object's default string is
		// returned.
		return (this.mHtml != null)
				? this.mHtml
				: (null != this.mException)
				? this.mException.getLocalizedMessage()
				: super.toString();
	}

	/**
	 * お問い合わせ状態を取得します.
	 *
	 * @return 問い合わせ状態(RESULT_OK / RESULT_FAILED)
	 */
	public abstract int getState();

}
