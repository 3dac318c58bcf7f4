/*
 * onStartCommand reads the chat room once and adds an ImageView to the WindowManager as an
 * overlay. Its touch listener drags the bubble by rewriting the shared LayoutParams x and y. A
 * touch that ends near where it began counts as a tap: openChat writes the saved room back to the
 * store, starts the chat screen and stops the service, and onDestroy then removes the bubble.
 */
package com.bribelia.trust.lovelab.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatstuff.IndividualChatActivityV2;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.ChatRoom;

/**
 * Chat head: a bubble drawn over other apps that can be dragged around. A tap reopens the chat
 * stored under DataType.CHATOBJECT when the bubble was shown (the chat list clears it when it comes
 * back, so the bubble keeps its own copy) and removes the bubble. Needs the overlay permission.
 */
public class FloatingChatService extends Service {

    /**
     * Set in showChatHead. onDestroy uses it only when chatHead is not null, so it is never read
     * unset.
     */
    private WindowManager windowManager;
    private ImageView chatHead;
    private ChatRoom chatRoom;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later starts while the bubble is up neither add a second bubble nor reread the stored
        // chat.
        if (chatHead == null) {
            chatRoom = GsonDataStore.getChatRoomObject();
            showChatHead();
        }
        // The system does not recreate the service after killing it, so the bubble does not come
        // back on its own.
        return START_NOT_STICKY;
    }

    private void showChatHead() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.chat_pink);

        // API 26 and up require TYPE_APPLICATION_OVERLAY for overlays; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // x and y are offsets from the top-left corner and start at 0, 0.
        params.gravity = Gravity.TOP | Gravity.START;

        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int startX, startY;
            private float touchX, touchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so the moving bubble does not shift
                        // the reference point.
                        startX = params.x;
                        startY = params.y;
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        // Consuming DOWN is needed for the MOVE and UP events to arrive.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at raw (100, 200) with the bubble at (0, 0), then a move
                        // to (150, 260) puts it at (50, 60).
                        params.x = startX + (int) (event.getRawX() - touchX);
                        params.y = startY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(chatHead, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A press that hardly moved is a tap
                        if (Math.abs(event.getRawX() - touchX) < 10 && Math.abs(event.getRawY() - touchY) < 10) {
                            // Example: down at (100, 200) and up at (106, 195) are under 10 px
                            // apart on both axes, so the chat opens. A 30 px move is only a drag.
                            openChat();
                        }
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(chatHead, params);
    }

    private void openChat() {
        // Written back because the chat list clears this entry, and the chat screen started next
        // expects it there.
        GsonDataStore.putGsonData(DataType.CHATOBJECT, chatRoom);
        Intent intent = new Intent(this, IndividualChatActivityV2.class);
        // A Service has no task of its own, so starting an activity from it needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Stopping leads to onDestroy, which removes the bubble.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Guards against removing a view that was never added, and the reset to null keeps a
        // repeat call from removing it twice.
        if (chatHead != null) {
            windowManager.removeView(chatHead);
            chatHead = null;
        }
        super.onDestroy();
    }
}
