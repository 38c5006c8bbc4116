/*
 * Classifies server reply strings with case-sensitive substring checks, and every method returns
 * false for null. Because the matches are substrings, some of them overlap, so a caller that tests
 * several must pick the order.
 */
package io.bluemoon.helper;

public class RequestDataHelper
{
    public static boolean isDevilUser(String result)
    {
        return result != null && result.contains("devilUser");
    }
    public static boolean isAlreadyReported(String result)
    {
        // Also true for "duplicate_email" and "duplicate_nickName" replies, since both contain
        // "duplicate".
        return result != null && (result.contains("alreadyReported") || result.contains("duplicate"));
    }
    public static boolean isAlreadyReact(String result)
    {
        return result != null && result.contains("alreadyReacted");
    }

    public static boolean isTrue(String result)
    {
        return result != null && result.contains("true");
    }


    public static boolean isSuccess(String result)
    {
        // True whenever isTrue is, and for any reply containing "uccess".
        return result != null && ( result.contains("uccess") || result.contains("true"));
    }
    public static boolean isReactDelete(String result)
    {
        return result != null && result.contains("RectDelete");
    }
    public static boolean isDuplicatedEmail(String result)
    {
        return result != null && result.contains("duplicate_email");
    }
    public static boolean isDuplicatedNickName(String result)
    {
        return result != null && result.contains("duplicate_nickName");
    }
    public static boolean isWithdraw(String result)
    {
        return result != null && result.contains("withdraw");
    }

    public static boolean isFail(String result)
    {
        // Also true for "fail_isVaildLastestRevision", so isFailLastRevision must be checked first
        // to tell the two apart.
        return result != null && result.contains("fail");
    }
    public static boolean isParentDeleted(String result)
    {
        return result != null && result.contains("parent_deleted");
    }
    public static boolean isNotEnoughItem(String result)
    {
        return result != null && result.contains("notEnoughItem");
    }
    public static boolean isDeleted(String result)
    {
        // Also true for "parent_deleted" replies.
        return result != null && result.contains("deleted");
    }
    public static boolean isFailLastRevision(String result)
    {
        return result != null && result.contains("fail_isVaildLastestRevision");
    }
}
