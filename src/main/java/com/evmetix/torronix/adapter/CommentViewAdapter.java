/*
 * Binds the same fields as DetailCommentViewAdapter but inflates comment_list_item; the title
 * shows only if that layout contains txt_title.
 */
package com.evmetix.torronix.adapter;

import android.content.Context;

import com.evmetix.torronix.R;

import java.util.List;

import org.json.JSONObject;

/**
 * 我收到的新评论：头像、昵称、内容、所评作品、时间
 */
public class CommentViewAdapter extends DetailCommentViewAdapter {

	public CommentViewAdapter(Context context, List<JSONObject> list) {
		super(context, list, R.layout.comment_list_item);
	}
}
