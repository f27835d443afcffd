/*
 * Pairs a frame path with an availability flag; the constructor sets both, and both stay public
 * for direct reads and writes.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Activity;

public class DEV_ST_FrameCrown{
        public String FramePath;
        public Boolean IsAvailable;
        public  DEV_ST_FrameCrown(String fpath, Boolean isavail)
        {
            FramePath=fpath;
            IsAvailable=isavail;
        }

    }
