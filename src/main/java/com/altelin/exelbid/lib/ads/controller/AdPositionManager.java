/*
 * Decides where native ads go in a list and keeps track of the ones already placed. A positioning
 * source supplies fixed positions and a repeat interval. calculatePosition expands these into a
 * list of candidate positions, and checkRequestPosition tests a position against that list. put
 * records placed ads by list position. getNextAdPosition finds the first candidate slot that is
 * still empty, and getOriginalPosition maps a list position back to its content position. The lock
 * guards the ad map in put, getOriginalPosition and getNextAdPosition.
 */
package com.altelin.exelbid.lib.ads.controller;

import com.altelin.exelbid.common.AdNativeData;
import com.altelin.exelbid.common.BaseAdPositionning;
import com.altelin.exelbid.common.ExelBidClientPositioning;
import com.altelin.exelbid.common.ExelBidServerPositioning;
import com.altelin.exelbid.lib.utils.ExelLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AdPositionManager {

    /**
     * The candidate list stays empty until setPositionSource or setServerPositionning runs
     * calculatePosition, so until then checkRequestPosition returns false.
     */
    private BaseAdPositionning positioning = new ExelBidClientPositioning();

    private ArrayList<Integer> calculatedPositions = new ArrayList<>();

    /**
     * Keys are list positions that hold an ad, kept in insertion order, and mapToString reports
     * them in that order.
     */
    private LinkedHashMap<Integer, AdNativeData> adNativeDataMap = new LinkedHashMap<>();

    private final Object lock = new Object();

    /**
     * With server positioning, this flag lets the first request for position 0 pass once even when
     * 0 is not a candidate.
     */
    private boolean initialRequestChecked = false;

    public void setPositionSource(BaseAdPositionning positioning) {
        this.positioning = positioning;
        // Client positions are known at once, while server positioning waits for
        // setServerPositionning to compute them.
        if (this.positioning instanceof ExelBidClientPositioning) {
            calculatePosition();
        }
    }

    public void put(int index, AdNativeData obj) {
        synchronized (lock) {
            adNativeDataMap.put(index, obj);
        }
    }

    /**
     * Subtracts the number of ads placed before the position; with ads at 2 and 5, position 7 maps
     * to 5 and position 5 maps to 4.
     */
    public int getOriginalPosition(int currentPosition) {
        int removedAd = 0;
        synchronized (lock) {
            for (Integer integer : adNativeDataMap.keySet()) {
                if (integer < currentPosition) { removedAd += 1; }
            }
        }
        return currentPosition - removedAd;
    }

    /**
     * Returns the first fixed position with no ad, otherwise the first empty repeat slot past the
     * last fixed position, otherwise -1 when no repeat interval is set; with fixed [0,3], interval
     * 5 and ads at 0, 3 and 8, the answer is 13.
     */
    public int getNextAdPosition() {
        ExelLog.d("AdPositionManager", "[getNextAdPosition]");
        synchronized (lock) {
            int result = -1;
            int lastIndex = 0; // 마지막으로 체크한 고정 위치
            int nextRepeatIndex;
            ArrayList<Integer> fixedPosition = positioning.getFixedPosition();
            Iterator<Integer> iterator = fixedPosition.iterator();
            while (iterator.hasNext()) {
                int checkedIndex = iterator.next();
                lastIndex = checkedIndex;
                AdNativeData obj = adNativeDataMap.get(checkedIndex);
                if (obj == null) {
                    result = checkedIndex;
                    ExelLog.d("AdPositionManager", "[return] fixed Position : " + result);
                    return result;
                }
            }
            // Repeats count from the last fixed position in list order, or from 0 when there are
            // no fixed positions.
            nextRepeatIndex = lastIndex;
            if (positioning.getRepeatInterval() > 0) { // 반복 카운트 설정 되었다면...
                do {
                    nextRepeatIndex = nextRepeatIndex + positioning.getRepeatInterval();
                    AdNativeData obj = adNativeDataMap.get(nextRepeatIndex);
                    if (obj == null) {
                        result = nextRepeatIndex; // 처음 반복 위치를 결정
                        ExelLog.d("AdPositionManager", "[return] repeatPosition : " + result);
                        break;
                    }
                } while (true);
            }
            return result;
        }
    }

    /**
     * Only server positioning is changed; a null array keeps the current fixed positions and -1
     * keeps the current interval.
     */
    public void setServerPositionning(int[] fixedPositions, int repeatInterval) {
        if (positioning instanceof ExelBidServerPositioning) {
            if (fixedPositions != null) {
                // The list is cleared first, so the new positions replace the old ones instead of
                // being appended.
                positioning.getFixedPosition().clear();
                positioning.addFixedPositions(fixedPositions);
            }
            if (repeatInterval != -1) {
                positioning.setRepeatInterval(repeatInterval);
            }
            calculatePosition();
        }
    }

    /**
     * With fixed [1,4] and interval 3 the list is 1, 4, 7, …, 10003, which is the first value
     * above 10000 and is still included.
     */
    public void calculatePosition() {
        calculatedPositions.clear();
        int lastIndex = 0; // 마지막으로 체크한 고정 위치
        int nextRepeatIndex;
        ArrayList<Integer> fixedPosition = positioning.getFixedPosition();
        Iterator<Integer> iterator = fixedPosition.iterator();
        while (iterator.hasNext()) {
            int checkedIndex = iterator.next();
            lastIndex = checkedIndex;
            calculatedPositions.add(checkedIndex);
        }
        nextRepeatIndex = lastIndex;
        // When the last fixed position already exceeds 10000, no repeat positions are added.
        if (10000 < nextRepeatIndex) return;
        if (positioning.getRepeatInterval() > 0) { // 반복 카운트 설정 되었다면...
            do {
                nextRepeatIndex = nextRepeatIndex + positioning.getRepeatInterval();
                calculatedPositions.add(nextRepeatIndex);
                if (10000 < nextRepeatIndex) break;

            } while (true);
        }
    }

    public boolean checkRequestPosition(int position) {
        if (positioning instanceof ExelBidServerPositioning) {
            // The flag is set only when position 0 is asked for, so checks of other positions do
            // not use up the one-time pass.
            if (!initialRequestChecked) {
                if (position == 0) {
                    initialRequestChecked = true;
                    return true;
                } else {
                    return calculatedPositions.contains(position);
                }
            } else {
                return calculatedPositions.contains(position);
            }
        } else {
            return calculatedPositions.contains(position);
        }
    }

    public void log_print() {
        ExelLog.d("AdPositionManager", "log_print : " + mapToString(adNativeDataMap));
    }

    /**
     * Numbers the keys from 0 in insertion order, so ads put at 3 and then 1 print as "0=3&1=1".
     */
    private String mapToString(LinkedHashMap<Integer, AdNativeData> adMap) {
        StringBuilder buffer = new StringBuilder();
        Iterator<Integer> iterator = adMap.keySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Object key = iterator.next();
            if (buffer.length() > 0) { buffer.append("&"); }
            buffer.append(String.valueOf(count)).append("=").append(String.valueOf(key));
            count++;
        }
        return buffer.toString();
    }

    public LinkedHashMap<Integer, AdNativeData> getCopyPositionAdMap() {
        // The map itself is copied, but the AdNativeData values remain the same objects.
        return new LinkedHashMap<>(adNativeDataMap);
    }

    public AdNativeData getAdNativeData(int position) {
        return adNativeDataMap.get(position);
    }

}
