/*
 * Shows chat lines in a list, each a CodeEntry whose code picks text colour, bubble background and
 * alignment. It keeps its own list beside the ArrayAdapter's, and getItem and getCount read only
 * from that list, so add and clear must update both to stay in step. Colours, the inflater and the
 * indent are worked out once in the constructor; the indent is densityDpi / 160 × 10, so 480 dpi
 * gives 30 px.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alledex.common.DisplayUtil;
import com.alledex.uclassclientloginetoosforlg.R;

import java.util.ArrayList;
import java.util.List;

class ChatAdapter extends ArrayAdapter<CodeEntry> {
	final private int whiteColor;
	final private int primaryTextColor;
	final private int transparentColor;

	final private LayoutInflater inflater;
	final private float indentPx;

	/**
	 * Backs getItem and getCount; a change made to the adapter without going through add or clear
	 * leaves this list behind.
	 */
	private List<CodeEntry> items = new ArrayList<>();

	////////////////////////////////////////

	// 생성자
	public ChatAdapter(Context ctx) {
		super(ctx, R.layout.chat_listitem);

		transparentColor = DisplayUtil.getColor(ctx, android.R.color.transparent);
		whiteColor = DisplayUtil.getColor(ctx, android.R.color.white);
		primaryTextColor = DisplayUtil.getColor(ctx, android.R.color.primary_text_light);

		// 미리 보유, "inflate" 활용
		inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 10dp 들여쓰기를 픽셀로 환산
		indentPx = ( ctx.getResources().getDisplayMetrics().densityDpi / 160f) * 10f;
	}	// Constructor

	@Override
	public void add(CodeEntry item) {
		items.add(item);
		super.add(item);
	}	// add(CodeEntry)

	public void addMessage(int code, String comment) {
		add(new CodeEntry(code, comment));
	}	// addMessage

	/**
	 * BitmapFactory returns null when the bytes can't be decoded as an image.
	 */
	public Bitmap decodeBitmap(byte[] imageData) {
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	}

	@Override
	public void clear() {
		items.clear();
		super.clear();
	}	// clear

	@Override
	public CodeEntry getItem(int index) {
		return items.get(index);
	}	//CodeEntry 리턴

	@Override
	public int getCount() {
		return items.size();
	}	// 길이 리턴

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, so every case below sets colour, background and
		// gravity again.
		View row = convertView;

		if (row == null) {
			// 담을 대상이 없었으므로 일단 인플레이트
			row = inflater.inflate(R.layout.chat_listitem, parent, false);
		}

		final CodeEntry message = getItem(position);

		// 레이아웃 가져옴
		final LinearLayout ll = row.findViewById(R.id.commentContainer);
		final TextView tv = row.findViewById(R.id.tvComment);
		tv.setText(message.text);
		// 메시지 종류에 따른 색상 등 설정
		switch (message.code) {
			// Code 0 gets white text, no bubble and the indent as left padding. Code 1 gets the
			// remote bubble on the left. Any other code gets the local bubble on the right.
			case 0:		//"indent" 조정
				tv.setTextColor(whiteColor);
				tv.setBackgroundResource(0);		//배경 없음
				tv.setPadding((int)indentPx, 0, 0, 0);
				ll.setGravity(Gravity.LEFT);
				break;
			case 1:
				tv.setTextColor(primaryTextColor);
				tv.setBackgroundResource(R.drawable.chat_bubble_remote);
				ll.setGravity(Gravity.LEFT);
				break;
			default:
				tv.setTextColor(primaryTextColor);
				tv.setBackgroundResource(R.drawable.chat_bubble_local);
				ll.setGravity(Gravity.RIGHT);
				break;
		}	// switch

		return row;
	}	// getView

}	// ChatAdapter
