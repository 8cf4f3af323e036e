/*
 * Builds the live chat query string from the first non-empty id, in order thread, message, room,
 * or returns null if all are empty. For example threadId "7" gives
 * ?route=PrivateMessage&params={"thread_id":"7"}.
 */
package com.bridania.master.livechat;

import androidx.lifecycle.ViewModel;

public class LiveChatViewModel extends ViewModel {
    public String createUrlArgs(String roomId, String messageId, String threadId) {
        String url = null;

        if (threadId != null && !threadId.isEmpty()) {
            url = "?route=PrivateMessage&params={\"thread_id\":\"" + threadId + "\"}";
        } else if (messageId != null && !messageId.isEmpty()) {
            url = "?route=Comments&params={\"message_id\":\"" + messageId + "\",\"room\":\"" + roomId + "\"}";
        } else if (roomId != null && !roomId.isEmpty()) {
            url = "?params={\"room\":\"" + roomId + "\"}";
        }

        return url;
    }
}
