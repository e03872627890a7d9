/*
 * Checks the rows the chat adapter builds for message types 0, 1 and 2, and that clear empties the
 * list and notifies observers once. Each row is inflated with a FrameLayout parent, and its text,
 * colour, background, padding and horizontal gravity are compared.
 */
package com.alledex.uclassclientloginetoosforlg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alledex.uclassclientloginetoosforlg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The chat list's rows
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static int gravity(View row) {
        // Masks off the vertical bits so that only left or right alignment is compared.
        return ((LinearLayout)row.findViewById(R.id.commentContainer)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void rowsShowNoticeRemoteAndLocalMessages() {
        ChatAdapter adapter = new ChatAdapter(context);
        adapter.addMessage(0, "notice");
        adapter.addMessage(1, "remote");
        adapter.addMessage(2, "local");
        FrameLayout parent = new FrameLayout(context);
        // Both bubble rows use the platform's primary light text colour, while the notice is white
        // with no background.
        int textColor = context.getColor(android.R.color.primary_text_light);
        assertEquals(3, adapter.getCount());

        View notice = adapter.getView(0, null, parent);
        TextView noticeText = notice.findViewById(R.id.tvComment);
        assertEquals("notice", noticeText.getText().toString());
        assertEquals(Color.WHITE, noticeText.getCurrentTextColor());
        assertNull(noticeText.getBackground());
        // getPaddingLeft returns raw pixels, so 10 is in pixels.
        assertEquals(10, noticeText.getPaddingLeft());
        assertEquals(Gravity.LEFT, gravity(notice));

        View remote = adapter.getView(1, null, parent);
        TextView remoteText = remote.findViewById(R.id.tvComment);
        assertEquals("remote", remoteText.getText().toString());
        assertEquals(textColor, remoteText.getCurrentTextColor());
        // getCreatedFromResId gives the drawable resource the background was loaded from.
        assertEquals(R.drawable.chat_bubble_remote, shadowOf(remoteText.getBackground()).getCreatedFromResId());
        assertEquals(Gravity.LEFT, gravity(remote));

        View local = adapter.getView(2, null, parent);
        TextView localText = local.findViewById(R.id.tvComment);
        assertEquals("local", localText.getText().toString());
        assertEquals(textColor, localText.getCurrentTextColor());
        assertEquals(R.drawable.chat_bubble_local, shadowOf(localText.getBackground()).getCreatedFromResId());
        assertEquals(Gravity.RIGHT, gravity(local));
    }

    @Test
    public void clearEmptiesTheListAndTellsItsViews() {
        ChatAdapter adapter = new ChatAdapter(context);
        adapter.addMessage(1, "remote");
        // A one-element array, so the anonymous observer can change the count.
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.clear();
        assertEquals(0, adapter.getCount());
        // Exactly one onChanged for a single clear.
        assertEquals(1, changes[0]);
    }
}
