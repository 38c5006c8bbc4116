/*
 * Pairs a string id with a CategoryType that tells which kind of item the id refers to. The
 * no-argument constructor leaves both null.
 */
package io.bluemoon.db.dto;

public class CategoryDTO
{
    public String categoryID;
    public CategoryType categoryType;
    
    public enum CategoryType{
        ARTIST, 
        ALBUM,
        SONG,
        SCHEDULE, 
        FANDOM_LIST,
        LAST_VISIT, 
        RECOMMEND_APP, 
        LockScreen
    }
    
    public CategoryDTO(){}
    
    public CategoryDTO(String categoryID, CategoryType categoryType){
        this.categoryID = categoryID;
        this.categoryType = categoryType;
    }
    
    @Override
    public String toString() {
        return "CategoryDTO [categoryID=" + categoryID + ", categoryType=" + categoryType + "]";
    }
    
    
}
