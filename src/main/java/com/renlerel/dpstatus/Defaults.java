package com.renlerel.dpstatus;

/** Paging cursors for a first page: no id limit yet. */
public class Defaults {

    /** "largestid" of a first page of latest2.php / feeds2.php. */
    public static long initialLargestId = Integer.MAX_VALUE;

    /** "startid" of a first page of followers.php / following.php. */
    public static long MAX_ID = Integer.MAX_VALUE;
}
