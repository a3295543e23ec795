package com.talrivex.magnifier.model.newmodel;

/**
 * Feedback records.
 */
public class ReplyRecord {

    /**
     * A question the user sent and, when haveReply, the reply; times are texts as sent.
     */
    public static class ReplyRecordEntity {

        private String content;
        private String subTime;
        private boolean haveReply;
        private String message;
        private String answerTime;

        public String getContent() {
            return content;
        }

        public String getSubTime() {
            return subTime;
        }

        public boolean isHaveReply() {
            return haveReply;
        }

        public String getMessage() {
            return message;
        }

        public String getAnswerTime() {
            return answerTime;
        }
    }
}
