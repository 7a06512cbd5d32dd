/*
 * Holds two raw lists, ggt and hgt, and a version string ver behind plain getters and setters.
 * Unlike the other models it neither extends MainModel nor implements Serializable, and its fields
 * are package-private.
 */
package com.fennoto.common.market.model;

import java.util.ArrayList;

public class ResGetHGT {

        ArrayList ggt;
        ArrayList hgt;
        String ver;

        public ArrayList getGgt() {
            return ggt;
        }

        public ArrayList getHgt() {
            return hgt;
        }

        public String getVer() {
            return ver;
        }

        public void setGgt(ArrayList ggt) {
            this.ggt = ggt;
        }

        public void setHgt(ArrayList hgt) {
            this.hgt = hgt;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }
