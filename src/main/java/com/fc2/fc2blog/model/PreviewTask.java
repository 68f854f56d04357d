/*
 * Builds preview HTML for a blog article or a comment on a background thread and hands the result
 * to a Previewable on the UI thread. doInBackground picks the builder by the data's mode. Each
 * builder escapes the text, wraps it in a fixed HTML page and turns emoji and markup codes into
 * tags. It then passes the page through CommonDestination.changeUrl_withContext in preview mode,
 * and the Previewable receives the string that returns.
 */
package com.fc2.fc2blog.model;

import android.os.AsyncTask;

import com.fc2.fc2blog.common.CommonDestination;
import com.fc2.fc2blog.common.CommonUtils;
import com.fc2.fc2blog.common.Logger;
import com.fc2.fc2blog.common.Previewable;
import com.fc2.fc2blog.data.PreviewData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ブログのプレビューを表示する非同期タスク.
 * <p>プレビュー用のHTMLを作成し、Previewableに渡して表示する。</p>
 */
public class PreviewTask extends AsyncTask<PreviewData, Integer, String> {

	/** プレビューの表示先 */
	private Previewable preview;

	/**
	 * コストラクタ.
	 * 
	 * @param preview
	 *            Previewableのインターフェース
	 */
	public PreviewTask(Previewable preview) {
		// show() is called on this object in onPostExecute once the HTML is ready.
		this.preview = preview;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground(PreviewData... params) {

		// Only the first PreviewData is used, so at least one must be passed to execute.
		PreviewData data = params[0];

		String html = null;
		// Mode 0 builds an article preview and mode 1 a comment preview; any other mode leaves
		// html null, and show then receives null.
		switch (data.getMode()) {
		case 0:
			// 記事のプレビュー
			html = makePreviewHtml(data.getTitle(), data.getBody(), data.getAddBody());
			break;
		case 1:
			// コメントのプレビュー
			html = makeCommentPreviewHtml(data.getName(), data.getTitle(), data.getBody());
			break;
		}

		return html;
	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread, so the Previewable can update its views directly.
		preview.show(result);
	}

	/**
	 * プレビューHTMLを作成.
	 * <p>
	 * </p>
	 * 
	 * @param title
	 *            タイトル
	 * @param body
	 *            本文
	 * @param addBody
	 *            つづきを読む本文
	 * @return プレビュー用HTML
	 */
	private String makePreviewHtml(String title, String body,
			String addBody) {

		// HTMLエスケープ
		title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		// "&" is escaped first so the entities added after it are not escaped twice. The
		// "\r\n" alternative is tried first, so "\r\n" becomes one "<br />" tag. title,
		// body and addBody must be non-null.
		Pattern pattern = Pattern.compile("\r\n|[\n\r]");
		body = pattern.matcher(body).replaceAll("<br />");
		addBody = pattern.matcher(addBody).replaceAll("<br />");

		String html = null;
		String url = null;

		Logger.i("", "pre html = " + html);

		html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">" + "<html>"
				+ "<head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" + "</head>"  
				+ "<body style=\"height:500px;" + "background-color:#ffffff\">" + "<div style=\"font-weight:bold;\">"
				+ title + "</div>" + "<br />" + "<div>" + body + "</div>" + "<div>" + addBody + "</div>"
				+ "</script>" + "</body>" + "</html>";
		
		// 絵文字を置換。
		html = emoziToUrl(html);
		
		Logger.i("", "mid html = " + html);

		// The whole page, not a URL, is passed with a null context; whatever string comes back is
		// what the Previewable shows.
		url = CommonDestination.changeUrl_withContext(null, CommonDestination.urlConnectMode.CONNECT_PREVIEW, html);

		Logger.i("", "aft html = " + url);

		return url;
	}
	
	/**
	 * Replaces each "[emoji:X-N]" code (one word character, a hyphen, then digits) with an img tag
	 * built from both parts, so "[emoji:e-12]" yields a path ending "/e/12.gif". The matcher is
	 * rebuilt after each replaceFirst because the string has changed, and the loop stops when no
	 * code is left.
	 */
	private String emoziToUrl(String html){
		Logger.d("", "emoziToUrl() Start");

		Pattern p = Pattern.compile("\\[emoji:([\\w])-([\\d]+)\\]");
		String urlEmozi = html;
		
		Matcher matcher = p.matcher(urlEmozi);
		while(matcher.find()){
			urlEmozi = matcher.replaceFirst("<img src=\"http://emoji-images.example/image/" + matcher.group(1) + "/" + matcher.group(2)
					+ ".gif\"  class=\"emoji\" style=\"border:none;\" />");
			
			matcher = p.matcher(urlEmozi);
			
		}
		
		Logger.d("", "emoziToUrl() End");

		return urlEmozi;
	}

	/**
	 * プレビューHTMLを作成.
	 * <p>
	 * </p>
	 * 
	 * @param name 名前
	 * @param title コメントタイトル
	 * @param body コメント本文
	 * @return プレビュー用HTML
	 */
	private String makeCommentPreviewHtml(String name, String title, String body) {
		
		// 先頭で改行コードの削除とタグの置換を行う
		body = body.replace("<", "&lt;")
			.replace(">", "&gt;")
			.replace("\r", "")
			.replace("\n", "<br />")
			.replace("[/色]", "</span>")
			.replace("[太字]", "<strong>")
			.replace("[/太字]", "</strong>")
			.replace("[斜体]", "<i>")
			.replace("[/斜体]", "</i>")
			.replace("[打消]", "<s>")
			.replace("[/打消]", "</s>")
			.replace("[下線]", "<u>")
			.replace("[/下線]", "</u>")
			.replace("[/color]", "</span>")
			.replace("[b]", "<strong>")
			.replace("[/b]", "</strong>")
			.replace("[i]", "<i>")
			.replace("[/i]", "</i>")
			.replace("[s]", "<s>")
			.replace("[/s]", "</s>")
			.replace("[u]", "<u>")
			.replace("[/u]", "</u>")
			;

		
		// 色変換
		body = CommonUtils.commentColorToUrlEng(CommonUtils.commentColorToUrl(body));
		
		
		// 絵文字変換
		body = CommonUtils.commentEmoziToUrlEng(CommonUtils.commentEmoziToUrl(body));
		
		
		// The page holds the name, the title and the body in that order; a null name or title
		// leaves out its block and its rule.
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
		sb.append("</head>"); 
		sb.append("<body style=\"height:500px;background-color:#ffffff\">");
			
		// 名前を結合
		if (name != null) {

			// HTMLエスケープ
			name = name.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
		
			sb.append("<div style=\"font-weight:bold;\">");
			sb.append("<strong>");
			sb.append(name);
			sb.append("</strong>");
			sb.append("</div><hr />");
		}
		
		// コメントタイトルを結合
		if (title != null) {

			// HTMLエスケープ
			title = title.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
			sb.append("<div>");
			sb.append(title);
			sb.append("</div><hr />");
		}
		
		// 本文を結合
		sb.append("<div>");
		sb.append(body);
		sb.append("</div>");
		sb.append("</script>");
		sb.append("</body>");
		sb.append("</html>");

		String html = sb.toString();
		
		// The color and emoji conversions run a second time over the whole page, now covering the
		// name and title too, before the page is passed to changeUrl_withContext.
		Logger.d("",html);

		// 色変換
		html = CommonUtils.commentColorToUrl(html);
		
		// 絵文字変換
		html = CommonUtils.commentEmoziToUrl(html);
		
		Logger.d("",html);
		
		
		html = CommonDestination.changeUrl_withContext(null, CommonDestination.urlConnectMode.CONNECT_PREVIEW, html);

		Logger.i("", "aft html = " + html);

		return html;
	}
	
	
}
