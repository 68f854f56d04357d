package com.fc2.support;

import java.util.regex.Pattern;

/**
 * お問い合わせ送信結果クラス
 */
public class PostResponse extends AbstractResponse
{
	/** 成功時のレスポンス解析正規表現 */
	private final static String SUCCESS_PATTERN = "<meta http-equiv='refresh' content='0;url=sended.php\\?id=[0-9]{6}'>";


	/**
	 * コンストラクタ
	 *
	 * @param html HTML
	 */
	public PostResponse(final String html)
	{
		super(html);
	}

	/**
	 * コンストラクタ
	 *
	 * @param exception 例外
	 */
	public PostResponse(final Exception exception)
	{
		super(exception);
	}

	/**
	 * コンストラクタ
	 */
	public PostResponse()
	{
		super();
	}

	/**
	 * お問い合わせ結果を調べます.
	 *
	 * @return ({@link #RESULT_OK} / {@link #RESULT_FAILED}) OK / NG
	 */
	public int getState()
	{
		final String html = this.getHtml();
		final Pattern pattern = Pattern.compile(SUCCESS_PATTERN);
		// Success requires the exact refresh meta tag to sended.php with a six-digit id. A null
		// body, or any change in quoting or spacing, counts as failure.
		return (html != null && pattern.matcher(html).find()) ? RESULT_OK : RESULT_FAILED;
	}

}
