package com.bribelia.trust.lovelab.chatstuff;

import com.bribelia.trust.lovelab.entity.ChatRoom;

import java.util.Comparator;

public class ConversationComparators {

    /**
     * Raw Comparator: both arguments are cast to ChatRoom, so any other type throws
     * ClassCastException.
     */
    public static class ConversationRecencyComparator implements Comparator
    {
        public int compareByLastMessage(ChatRoom chat, ChatRoom chatB) {
            long timeA = chat.getLastMessageSentAt();
            long timeB = chatB.getLastMessageSentAt();
            int result = compareTimes(timeA, timeB);
            // A room with no message yet (time 0) sorts first, whichever side it is on
            if(timeA == 0l && timeB != 0l) {
                result = -1;
            }
            else if(timeB == 0l && timeA != 0l) {
                result = 1;
            }
            else if(result == 0)
                result = compareTimes(timeA, timeB);

            return result;
        }

        private static int compareTimes(long timeA, long timeB)
        {
            // Sorts in descending order. For example, times 200 and 100 return -1, so the room
            // with 200 sorts first.
            if (timeA < timeB)
                return 1; //return time B as the first priority
            else if (timeA > timeB )
                return -1; //return time A as the first priority
            else
                return 0; //equal

        }

        @Override
        public int compare(Object a, Object b) {
            return compareByLastMessage((ChatRoom)a, (ChatRoom)b);
        }
    }

}
