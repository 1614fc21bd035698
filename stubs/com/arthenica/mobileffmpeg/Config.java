package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config (not served): return codes and the statistics callback.
 */
public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics = new Statistics(0);

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = new Statistics(0);
    }

    public static Statistics getLastReceivedStatistics() {
        return lastReceivedStatistics;
    }

    static void statistics(Statistics statistics) {
        lastReceivedStatistics = statistics;
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) callback.apply(statistics);
    }
}
