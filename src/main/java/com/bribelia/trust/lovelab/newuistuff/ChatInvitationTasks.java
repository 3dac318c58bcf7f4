/*
 * Runs three chat-invitation API calls (send, deny, accept) off the main thread as AsyncTask
 * subclasses, each keyed by the other user's id. Each task calls its ApiCalls method in
 * doInBackground and keeps any failure in its lastError field. It then reports back on the main
 * thread in onPostExecute. The listener gets exactly one callback per run: the error with tag 1058
 * when the call failed, or null with tag 1057 when it succeeded. An AsyncTask instance can be
 * executed only once, so each request needs a new task.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.bribelia.trust.lovelab.api.ApiCalls;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

public class ChatInvitationTasks {

    /**
     * Sends an invite to another user so they can chat
     */
    public static class InviteToChatTask extends AsyncTask<Void, Void, Void> {

        private String otherUserId;
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes the background
         * write visible to the main thread. Null means the call succeeded.
         */
        private ApiErrorException lastError;
        private TaskCompleteListenerV2 listener;

        public InviteToChatTask(@NonNull String otherUserId, @NonNull TaskCompleteListenerV2 listener) {
            super();
            this.otherUserId = otherUserId;
            this.lastError = null;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A call that returns normally leaves lastError null, which onPostExecute reads as
                // success.
                ApiCalls.inviteUserToChat(otherUserId);
            } catch (ApiErrorException apiException) {
                lastError = apiException;
            } catch (Exception e) {
                // Any other failure, including runtime ones, becomes an ApiErrorException with -1
                // and a fixed message, so the listener only ever receives that one error type.
                lastError = new ApiErrorException(-1, "An unknown error has occurred", "An unknown error has occurred");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //tell the listener results
            if (lastError != null) {
                listener.onTaskCompleteV2(lastError, 1058);
            } else {
                listener.onTaskCompleteV2(null, 1057);
            }
        }
    }

    /**
     * Denies a chat invite request
     */
    public static class DenyChatInviteTask extends AsyncTask<Void, Void, Void> {

        private String otherUserId;
        private ApiErrorException lastError;
        private TaskCompleteListenerV2 listener;

        public DenyChatInviteTask(@NonNull String otherUserId, @NonNull TaskCompleteListenerV2 listener) {
            super();
            this.otherUserId = otherUserId;
            this.lastError = null;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same error capture as the invite task; only the API method differs.
                ApiCalls.denyChatInvitation(otherUserId);
            } catch (ApiErrorException apiException) {
                lastError = apiException;
            } catch (Exception e) {
                lastError = new ApiErrorException(-1, "An unknown error has occurred", "An unknown error has occurred");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //tell the listener results
            if (lastError != null) {
                listener.onTaskCompleteV2(lastError, 1058);
            } else {
                listener.onTaskCompleteV2(null, 1057);
            }
        }
    }

    /**
     * Accepts a chat invite request
     */
    public static class AcceptChatInviteTask extends AsyncTask<Void, Void, Void> {

        private String otherUserId;
        private ApiErrorException lastError;
        private TaskCompleteListenerV2 listener;

        public AcceptChatInviteTask(@NonNull String otherUserId, @NonNull TaskCompleteListenerV2 listener) {
            super();
            this.otherUserId = otherUserId;
            this.lastError = null;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same flow again. A failure here reaches the listener with tag 1058 just like a
                // failed invite, so callers cannot tell the three tasks apart by tag alone.
                ApiCalls.acceptChatInvitation(otherUserId);
            } catch (ApiErrorException apiException) {
                lastError = apiException;
            } catch (Exception e) {
                lastError = new ApiErrorException(-1, "An unknown error has occurred", "An unknown error has occurred");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //tell the listener results
            if (lastError != null) {
                listener.onTaskCompleteV2(lastError, 1058);
            } else {
                listener.onTaskCompleteV2(null, 1057);
            }
        }
    }

}
