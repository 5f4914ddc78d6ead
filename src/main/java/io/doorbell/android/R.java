package io.doorbell.android;

public final class R {
    public static final class dimen {
        public static final int form_side_padding=2131165210;
    }

    public static final class string {
        public static final int doorbell_cancel=2131099685;
        public static final int doorbell_email_hint=2131099686;
        public static final int doorbell_message_hint=2131099687;
        public static final int doorbell_send=2131099688;
        public static final int doorbell_sending=2131099689;
        public static final int doorbell_title=2131099690;
        public static final int doorbell_version=2131099691;
    }
}
