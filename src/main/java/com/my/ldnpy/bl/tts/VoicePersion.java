/*
 * Describes one selectable voice: its command name, display text, a language code from the
 * constants below, gender, and whether it is free.
 */
package com.my.ldnpy.bl.tts;

public class VoicePersion {

    public static final String ZH = "ZH";
    public static final String EN = "EN";
    public static final String ZH_EN = "ZH_EN";
    public static final String ZH_XG = "ZH_XG";//粤语

    public String mName;
    public String mShow;//显示的文字
    public boolean mIsFree = true;
    public boolean mIsMan = true;

    public String mLanguage;


    /**
     * mIsFree keeps its default of true in this constructor.
     */
    public VoicePersion(String commond,String show,boolean isMan,String mLanguage){
        this.mName  = commond;
        this.mShow = show;
        this.mLanguage = mLanguage;
        this.mIsMan = isMan;
    }

    /**
     * mIsMan keeps its default of true in this constructor.
     */
    public VoicePersion(String commond,String show,String language,boolean isFree){
        this.mName = commond;
        this.mShow = show;
        this.mLanguage = language;
        this.mIsFree = isFree;
    }
}
