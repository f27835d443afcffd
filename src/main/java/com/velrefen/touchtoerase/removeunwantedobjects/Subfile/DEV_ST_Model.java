/*
 * Holds three int values given to the constructor and returns them through getters; the fields are
 * package-private, so code in the same package can still change them.
 */
package com.velrefen.touchtoerase.removeunwantedobjects.Subfile;

public class DEV_ST_Model {
    int first;
    int second;
    int third;

    public DEV_ST_Model(int f,int s,int third)
    {
        first=f;
        second=s;
        this.third=third;
    }

    public int getFirst()
    {
        return first;
    }
    public int getSecond()
    {
        return second;
    }
    public int getThird()
    {
        return third;
    }
}
