/*
 * Plain mutable holder for absence and visit counts, a visit time and a penalty value.
 */
package io.bluemoon.db.dto;

public class AttendanceDTO
{
    public int  absentDay;
    public int  visitCount;
    public long visitedTime;
    public int   penalty;
}
