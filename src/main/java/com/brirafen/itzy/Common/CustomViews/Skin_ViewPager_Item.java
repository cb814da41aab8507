package com.brirafen.itzy.Common.CustomViews;

/**
 * Raw Comparable. compareTo casts its argument, so comparing with any other type throws
 * ClassCastException. Sorting is ascending by idx.
 */
public class Skin_ViewPager_Item implements Comparable{

    private int mIdx = 0;
    private String mName = "";

    Skin_ViewPager_Item(int idx, String name) {
        mIdx = idx;
        mName = name;
    }

    public int getIdx() {
        return mIdx;
    }

    public String getName() {
        return mName;
    }
    //Collection.sort()를 사용하기 위해 필수 overide해야 되는 함수
    //Skin_ViewPager_Item 객체와 비교하여 mIdx가 클때 양수를 반환
    //같을때 0, 작을때 음수 반환
    public int compareTo(Object obj) {
        // Equal idx returns 0, and Collections.sort is stable, so duplicates keep their insertion
        // order.
        if(((Skin_ViewPager_Item) obj).mIdx < this.mIdx) {
            return 1;
        } else if(((Skin_ViewPager_Item) obj).mIdx > this.mIdx) {
            return -1;
        } else {
            return 0;
        }
    }

}
