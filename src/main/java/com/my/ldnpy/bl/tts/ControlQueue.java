package com.my.ldnpy.bl.tts;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The synthesizer's queue of control commands (frame numbers to act on); a new one is made for
 * each synthesis in BaseSynthesizer.start.
 */
public class ControlQueue extends LinkedBlockingQueue<Integer> {
}
