/*
 * Callback interface reporting a broken chat message or a broken chat room to its implementer.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

import com.bribelia.trust.lovelab.entity.ChatRoom;

public interface BrokenChatListener {

	public void	foundBrokenChat	(ChatRoom.ChatMessage 	broken_message	);
	public void foundBrokenChatRoom (ChatRoom broke_chatroom);
}
