/*
 * Holds one segment of split subtitle text: its position, its delay in seconds and in frames, and
 * the lines of text it shows.
 */
package com.my.ldnpy.bl.tts;

import java.util.List;

/**
 * 保存拆分后的字幕
 */
public class SplitText {

    private int index;
    private float delay;//延时，单位秒
    /**
     * Set independently of delay; nothing here converts seconds to frames.
     */
    private int delayFrame;
    private List<String> texts;

    public float getDelay() {
        return delay;
    }

    public int getDelayFrame(){
        return delayFrame;
    }

    public int getIndex() {
        return index;
    }

    public List<String> getTexts() {
        return texts;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setDelayFrame(int delayFrame) {
        this.delayFrame = delayFrame;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    /**
     * texts must be set before this is called, because its size is printed as the total frame
     * count.
     */
    @Override
    public String toString() {
        return "SplitText{" +
                "index=" + index +
                ", delay=" + delay +
                ", total frame=" +texts.size()+
                ", delayFrame="+ delayFrame +
                ", texts=" + texts +
                '}';
    }
}
