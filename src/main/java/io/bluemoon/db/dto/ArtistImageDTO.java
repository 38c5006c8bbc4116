/*
 * Describes one uploaded artist image: who committed and who categorized it, its full and
 * thumbnail URLs, like, comment and share counts, a frame flag, a dominant color and its size.
 * Instances come from parse, which reads a JSONObject, from fromImageInfoDTO, which copies only
 * image data, from the copy constructor, or from a Parcel. Thumbnail reads go through getUrlThum,
 * which falls back to the full URL, so a caller gets an address even when no thumbnail was set.
 * Every instance reports the same IViewType view type.
 */
package io.bluemoon.db.dto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.recyclerview.IViewType;

import io.bluemoon.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistImageDTO implements Parcelable, IViewType
{
    public static final String CLASS_NAME = ArtistImageDTO.class.getName();
    
    public int     imageIndex        ;
    public int     commiterUserIndex ;   //업로드한 유저 인덱스
    public String  commiterName      ;   //업로드한 유저이름
    public String  commiterPfUrl     ;   //업로드한 유저의 이미지
    public int     categorizerUserIndex;//카테고리정보 유저 인덱스
    public String  categorizerName   ;   //카테고리 하는유저이름
    public String  categorizerPfUrl  ;   //카테고리 하는 유저의 이미지
    public String  url               ;   //이미지 URL
    /**
     * urlThum is private so that reads go through getUrlThum. It stays null unless setUrlThum,
     * parse, the copy constructor or the Parcel sets it.
     */
    private String urlThum           ;   //이미지 URL 썸네일
    public String  countryCode       ;
    /**
     * regdate is kept as a long and parceled with writeLong. parse reads it with optLong, so a
     * missing key gives 0.
     */
    public long    regdate           ;   //날짜
    public int     likeCount         ;   //좋아요
    public int     commentCount      ;
    public int     shareCount        ;
    public boolean hasFrame          ;   //액자
    public String  dominantColor     ;
    public int     width             ;
    public int     height            ;

    
    
    public ArtistImageDTO(){};
    
    
    /*
     * 복사 생성자
     */    
    public ArtistImageDTO(ArtistImageDTO other) {
        // Copies all eighteen fields by assignment, including the private urlThum directly. A null
        // thumbnail therefore stays null instead of taking the url fallback.
        this.imageIndex        = other.imageIndex;       
        this.commiterUserIndex = other.commiterUserIndex;
        this.commiterName      = other.commiterName;    
        this.commiterPfUrl     = other.commiterPfUrl ;   
        this.categorizerUserIndex= other.categorizerUserIndex;
        this.categorizerName   = other.categorizerName ; 
        this.categorizerPfUrl  = other.categorizerPfUrl;
        this.url               = other.url  ;             
        this.urlThum           = other.urlThum ;
        this.countryCode       = other.countryCode     ;
        this.regdate           = other.regdate         ;
        this.likeCount         = other.likeCount       ;
        this.commentCount      = other.commentCount    ;
        this.shareCount        = other.shareCount      ;
        this.dominantColor     = other.dominantColor   ;
        this.width             = other.width           ;
        this.height            = other.height          ;
        this.hasFrame          = other.hasFrame        ;
    }

    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel layout is the field order written here. urlThum is written raw rather than
        // through getUrlThum, regdate goes as a long and hasFrame as byte 1 or 0.
        // ArtistImageDTO(Parcel) reads the same sequence, so both must change together.
        dest.writeInt(imageIndex)        ;
        dest.writeInt(commiterUserIndex) ;
        dest.writeString(commiterName)     ;
        dest.writeString(commiterPfUrl)    ;
        dest.writeInt(categorizerUserIndex);
        dest.writeString(categorizerName)  ;
        dest.writeString(categorizerPfUrl) ;
        dest.writeString(url)              ;
        dest.writeString(urlThum)              ;
        dest.writeString(countryCode)       ;
        dest.writeLong(regdate)           ; 
        dest.writeInt(likeCount)         ;
        dest.writeInt(commentCount)      ;
        dest.writeInt(shareCount)        ;
        dest.writeByte((byte)(hasFrame ? 1 : 0));
        dest.writeString(dominantColor)     ;
        dest.writeInt(width);
        dest.writeInt(height);
    }
    
    public static final Creator<ArtistImageDTO> CREATOR = new Creator<ArtistImageDTO>() {
        @Override
        public ArtistImageDTO createFromParcel(Parcel in) {
            return new ArtistImageDTO(in);
        }

        @Override
        public ArtistImageDTO[] newArray(int size) {
            return new ArtistImageDTO[size];
        }
    };

    
    public void setUrlThum(String urlThum){
        this.urlThum = urlThum;
    }
    
    /**
     * Falls back to url when no thumbnail was set: url "a.jpg" with urlThum null returns "a.jpg".
     * Only null triggers the fallback, so an empty thumbnail string is returned as it is.
     */
    public String getUrlThum(){
        return urlThum != null ? urlThum : url;
    }
    
    
    /**
     * Reads the fields in writeToParcel's order. Any mismatch would shift every later value.
     */
    protected ArtistImageDTO(Parcel in) {
        imageIndex         = in.readInt();
        commiterUserIndex  = in.readInt();
        commiterName       = in.readString();
        commiterPfUrl      = in.readString();
        categorizerUserIndex=       in.readInt(); 
        categorizerName    =        in.readString();
        categorizerPfUrl   =        in.readString();
        url                =        in.readString();
        urlThum                =        in.readString();
        countryCode        =        in.readString();
        regdate            =        in.readLong()  ;
        likeCount          =        in.readInt()   ;
        commentCount       =        in.readInt()   ;
        shareCount         =        in.readInt()   ;
        hasFrame           =        in.readByte() != 0;
        dominantColor      =        in.readString();        
        width              =        in.readInt()   ;        
        height             =        in.readInt()   ;        
    }
    
    @Override
    public String toString() {
        return "ArtistImageDTO [imageIndex=" + imageIndex + ", commiterUserIndex=" + commiterUserIndex + ", commiterName=" + commiterName
                + ", commiterPfUrl=" + commiterPfUrl + ", categorizerUserIndex=" + categorizerUserIndex + ", categorizerName="
                + categorizerName + ", categorizerPfUrl=" + categorizerPfUrl + ", url=" + url + ", urlThum=" + urlThum + ", countryCode=" + countryCode + ", regdate=" + regdate + ", likeCount=" + likeCount
                + ", commentCount=" + commentCount + ", shareCount=" + shareCount + ", hasFrame=" + hasFrame + ", dominantColor="
                + dominantColor + ", width=" + width + ", height=" + height + "]";
    }


    /**
     * Every instance reports the same view type, 1001.
     */
    @Override
    public int getViewType() { return 1001; }

    
    
    
    public static ArtistImageDTO parse( JSONObject json_data) throws JSONException {
        // A null object yields null rather than an empty DTO.
        if(json_data == null)
            return null;
        
        // Missing keys take the org.json opt defaults: 0 for numbers, false for hasFrame and an
        // empty string for text, so absent keys do not throw here.
        int     categorizerUserIndex= json_data.optInt("categorizerUserIndex");
        String  categorizerName   = json_data.optString("categorizerName");
        String  categorizerPfUrl  = json_data.optString("categorizerPfUrl");;
        int     commiterUserIndex = json_data.optInt("commiterUserIndex");
        String  commiterName      = json_data.optString("commiterName");
        String  commiterPfUrl     = json_data.optString("commiterPfUrl");
        String  countryCode       = json_data.optString("countryCode");
        boolean hasFrame          = json_data.optBoolean("hasFrame");
        int     imageIndex        = json_data.optInt("imageIndex");
        int     likeCount         = json_data.optInt("likeCount");
        int     commentCount      = json_data.optInt("commentCount");
        int     shareCount        = json_data.optInt("shareCount");
        long    regdate           = json_data.optLong("regdate");
        String  url               = json_data.optString("url");
        String  urlThum               = json_data.optString("urlThum");
        String  dominantColor     = json_data.optString("dominantColor");
        int     width             = json_data.optInt ("width");
        int     height            = json_data.optInt ("height");
 
        ArtistImageDTO dto        = new ArtistImageDTO();

        dto.categorizerUserIndex  = categorizerUserIndex;
        dto.commiterUserIndex     = commiterUserIndex;
        
        // These six strings are assigned only when StringUtil.isEmpty reports them non-empty. A
        // missing name, picture URL or color leaves the field null instead of holding an empty
        // string. With no urlThum the thumbnail stays null and getUrlThum returns url.
        if(StringUtil.isEmpty(categorizerName)==false)
            dto.categorizerName = categorizerName;
        
        if(StringUtil.isEmpty(categorizerPfUrl)==false)
            dto.categorizerPfUrl = categorizerPfUrl;
        
        if(StringUtil.isEmpty(commiterName)==false)
            dto.commiterName = commiterName;
        
        if(StringUtil.isEmpty(commiterPfUrl)==false)
            dto.commiterPfUrl = commiterPfUrl;
        
        if(StringUtil.isEmpty(dominantColor)==false)
            dto.dominantColor = dominantColor;
        
        if(StringUtil.isEmpty(urlThum)==false)
            dto.setUrlThum(urlThum);
        
        // countryCode and url are copied without that check, so a missing key leaves an empty
        // string rather than null. An empty url is then also what getUrlThum returns when no
        // thumbnail came in.
        dto.countryCode           = countryCode            ;
        dto.hasFrame              = hasFrame               ;
        dto.imageIndex            = imageIndex             ;
        dto.likeCount             = likeCount              ;
        dto.commentCount          = commentCount           ;
        dto.shareCount            = shareCount             ;
        dto.regdate               = regdate                ;
        dto.url                   = url                    ;
        dto.width                 = width                  ;
        dto.height                = height                 ;
        
        return dto;
    }


    
    /*
     *  ImageInfoDTO 의 이미지 정보만으로 DTO를 생성
     */
    public static ArtistImageDTO fromImageInfoDTO(ImageInfoDTO imageInfoDTO) {
        // Only imageIndex, url, hasFrame, the dominant color and the size are copied. Committer,
        // categorizer, counts, date, countryCode and thumbnail keep their defaults (0, null or
        // false), so getUrlThum returns url. The color comes from dominateColor_HexStr on the
        // source, and imageInfoDTO must not be null.
        ArtistImageDTO result = new ArtistImageDTO();
        
        result.imageIndex = imageInfoDTO.imageIndex;
        result.url        = imageInfoDTO.url;
        result.hasFrame   = imageInfoDTO.hasFrame;
        result.dominantColor = imageInfoDTO.dominateColor_HexStr;
        result.width      = imageInfoDTO.width;
        result.height     = imageInfoDTO.height;
        return result;
    }

}
