package com.fc2.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * プレビュー送信結果クラス
 */
public class PreviewResponse extends AbstractResponse
{
	/** エラーメッセージ解析正規表現 */
	private final static String NG_MESSAGE = "<td class='td-error'>(.+?)</td>";

	/**
	 * コンストラクタ
	 *
	 * @param html HTML
	 */
	public PreviewResponse(final String html)
	{
		super(html);
	}

	/**
	 * コンストラクタ
	 *
	 * @param exception 例外
	 */
	public PreviewResponse(final Exception exception)
	{
		super(exception);
	}

	/**
	 * コンストラクタ
	 */
	public PreviewResponse()
	{
		super();
	}

	/**
	 * クライアントへ返されたエラーメッセージを取得します
	 *
	 * @return エラーメッセージ
	 */
	public String getErrorMessage()
	{
		final String html = getHtml();
		if (html == null)
		{
			return "respons is null";
		}
		final Matcher matcher = getHtmlPattern().matcher(html);
		// Only the first error cell is returned, and the lazy group stops at its first closing td.
		// The result is "none" when no such cell exists.
		return matcher.find() ? matcher.group(1) : "none";
	}

	private Pattern getHtmlPattern()
	{
		return Pattern.compile(NG_MESSAGE);
	}

	/**
	 * お問い合わせ結果を調べます.
	 *
	 * @return ({@link #RESULT_OK} / {@link #RESULT_FAILED}) OK / NG
	 */
	public int getState()
	{
		// This is the reverse of PostResponse. A preview succeeds when a body exists and has no
		// td-error cell, so a response built from an exception is always a failure.
		return (this.getHtml() != null && !getHtmlPattern().matcher(this.getHtml()).find()) ? RESULT_OK : RESULT_FAILED;
	}

}
