/*
 * Pairs one FavoriteHeader with a list of FavoriteDetail entries, both null until set. The getter
 * returns the very list the setter stored, so changes made through it are seen by every holder.
 */
package com.talrorel.orderEntry.sidWainer.objects;

import java.util.ArrayList;

public class Favorite {

    private FavoriteHeader header;
    private ArrayList<FavoriteDetail> detailArray;

    public FavoriteHeader getHeader() {
        return header;
    }

    public void setHeader(FavoriteHeader header) {
        this.header = header;
    }

    public ArrayList<FavoriteDetail> getDetailArray() {
        return detailArray;
    }

    public void setDetailArray(ArrayList<FavoriteDetail> detailArray) {
        this.detailArray = detailArray;
    }

}
