/*
 * Lists the user fields that UserInfoDTO.parse copies from JSON, each paired with the Java type to
 * read it as. parse passes name() and getType() to ReflectionUtil, so every constant name must be
 * spelled exactly like both the UserInfoDTO field and the JSON key, fbUsreID included.
 */
package io.bluemoon.db.dto;

public enum USER_INFO_FILED{
    userIndex(){
        @Override
        public Class<?> getType() {
            return Integer.class;
        }
    }
    ,
    fbUsreID(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    name(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    password(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    email(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    imgUrl(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    sessionID(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    fbAccessToken(){
        @Override
        public Class<?> getType() {
            return String.class;
        }
    }
    ,
    fbLinked(){
        @Override
        public Class<?> getType() {
            return Boolean.class;
        }
    }
    ,
    twLinked(){
        @Override
        public Class<?> getType() {
            return Boolean.class;
        }
    }
    ,
    gpLinked(){
        @Override
        public Class<?> getType() {
            return Boolean.class;
        }
    }
    ,
    kkLinked() {
        @Override
        public Class<?> getType() {
            return Boolean.class;
        }
    }
    ,
    loginType(){
        @Override
        public Class<?> getType() {
            return UserInfoDTO.LoginType.class;
        }
    };
    /**
     * Each constant must override this; boxed types such as Integer and Boolean are given even
     * where the target field is primitive.
     */
    abstract public Class<?> getType();
}
