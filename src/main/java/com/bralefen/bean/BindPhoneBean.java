package com.bralefen.bean;

/**
 * The server's answer when an action needs a bound phone or a real-name check first
 * (sub_errno 1201): jump_data says where to send the user and whether it is forced.
 */
public class BindPhoneBean {
    private int sub_errno;
    private JumpDataBean jump_data;

    public int getSub_errno() {
        return sub_errno;
    }

    public JumpDataBean getJump_data() {
        return jump_data;
    }

    public static class JumpDataBean {
        private String type;
        private DataBean data;

        public String getType() {
            return type;
        }

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private int force;

            public int getForce() {
                return force;
            }
        }
    }
}
