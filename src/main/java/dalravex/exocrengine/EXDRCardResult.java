/*
 * Holds a card recognition result: nine text fields, each with a rectangle in the source image, a
 * face rectangle, several bitmaps, and view and colour type tags. It is filled by one of three
 * decode paths: from recognizer XML through CardInfo.parseRecoResult, from an already parsed
 * CardInfo, or from a buffer of tagged GBK text records. setRects and SetBitmap add rectangles and
 * images afterwards; SetBitmap crops the face using rtFace, so the rectangles must be set before
 * it. Only the nine strings cross a Parcel, so rectangles and bitmaps are null in a copy made by
 * CREATOR.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * 识别结果结构体，可以通过Parcelable传递
 */
public final class EXDRCardResult implements Parcelable {

    /**
     * 证号；
     */
    public java.lang.String szCardID;
    /**
     * 证号在原图中的坐标
     */
    public android.graphics.Rect rtCardID;
    /**
     * 姓名；
     */
    public java.lang.String szName;
    /**
     * 姓名在原图中的坐标
     */
    public android.graphics.Rect rtName;
    /**
     * 性别；
     */
    public java.lang.String szSex;
    /**
     * 性别在原图中的坐标
     */
    public android.graphics.Rect rtSex;
    /**
     * 国籍；
     */
    public java.lang.String szNation;
    /**
     * 国籍在原图中的坐标
     */
    public android.graphics.Rect rtNation;
    /**
     * 住址；
     */
    public java.lang.String szAddress;
    /**
     * 住址在原图中的坐标
     */
    public  android.graphics.Rect rtAddress;
    /**
     * 出生日期；
     */
    public java.lang.String szBirth;
    /**
     * 出生日期在原图中的坐标
     */
    public  android.graphics.Rect rtBirth;
    /**
     * 初次领证日期；
     */
    public java.lang.String szIssue;
    /**
     * 初次领证日期在原图中的坐标
     */
    public  android.graphics.Rect rtIssue;
    /**
     * 准驾车型；
     */
    public java.lang.String szClass;
    /**
     * 准驾车型在原图中的坐标
     */
    public  android.graphics.Rect rtClass;
    /**
     * 有效期至日期；
     */
    public java.lang.String szValid;
    /**
     * 有效期至日期在原图中的坐标
     */
    public  android.graphics.Rect rtValid;
    /**
     * 人脸区域在原图中的坐标
     */
    public  android.graphics.Rect rtFace;

    /**
     * 核心内容图像
     */
    public android.graphics.Bitmap kernelImg;
    /**
     * 卡片图像
     */
    public android.graphics.Bitmap stdCardIm;
    /**
     * 预览图像
     */
    public android.graphics.Bitmap previewImg;

    /**
     * 人脸区域图像
     */
    public android.graphics.Bitmap faceImg;

    /**
     * 结果图像的类型
     */
    public String imgtype;

    /**
     * 图像的颜色类型
     * 1->彩色  其他->扫描
     */
    public int nColorType;

    /**
     * A new result starts with no bitmaps and the view type "preview"; nColorType stays 0, which
     * getText reports as scanned.
     */
    public EXDRCardResult() {
        faceImg = null;
        kernelImg = null;
        stdCardIm = null;
        previewImg = null;
        imgtype = "preview";
    }

    public static final Parcelable.Creator<EXDRCardResult> CREATOR = new Parcelable.Creator<EXDRCardResult>() {
        public EXDRCardResult createFromParcel(Parcel in) {
            return new EXDRCardResult(in);
        }

        public EXDRCardResult[] newArray(int size) {
            return new EXDRCardResult[size];
        }
    };

    /**
     * 返回图像类型
     */
    public String getImgtype() {
        return imgtype;
    }

    /**
     * 设置图像类型
     */
    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }

    /**
     * 内部调用
     */
    private EXDRCardResult(Parcel in) {
        // Reads the strings in the same order writeToParcel writes them; rectangles, bitmaps,
        // imgtype and nColorType are not restored, so imgtype is null here rather than "preview".
        szName = in.readString();
        szSex = in.readString();
        szNation = in.readString();
        szCardID = in.readString();
        szAddress = in.readString();
        szBirth = in.readString();
        szIssue = in.readString();
        szClass = in.readString();
        szValid = in.readString();

    }

    /**
     * Needs at least 40 ints, taken as ten left, top, right, bottom groups in the order card ID,
     * name, sex, nation, address, birth, issue, class, valid, face; a shorter array throws
     * ArrayIndexOutOfBoundsException with the earlier rectangles already replaced. For example
     * rects[36..39] = 5, 6, 55, 76 gives a face rectangle 50 wide and 70 high.
     */
    public void setRects(int rects[]) {


        rtCardID = new Rect(rects[0], rects[1], rects[2], rects[3]);
        rtName = new Rect(rects[4], rects[5], rects[6], rects[7]);
        rtSex = new Rect(rects[8], rects[9], rects[10], rects[11]);
        rtNation = new Rect(rects[12], rects[13], rects[14], rects[15]);
        rtAddress = new Rect(rects[16], rects[17], rects[18], rects[19]);
        rtBirth = new Rect(rects[20], rects[21], rects[22], rects[23]);
        rtIssue = new Rect(rects[24], rects[25], rects[26], rects[27]);
        rtClass = new Rect(rects[28], rects[29], rects[30], rects[31]);
        rtValid = new Rect(rects[32], rects[33], rects[34], rects[35]);
        rtFace = new Rect(rects[36], rects[37], rects[38], rects[39]);

    }

    /**
     * Same effect as setImgtype.
     */
    public void SetViewType(String imgtype) {
        this.imgtype = imgtype;
    }

    public void SetColorType(int nColorType) {
        this.nColorType = nColorType;
    }

    /**
     * stdCardIm becomes the argument, or null when it is null. The kernel bitmap is not stored in
     * kernelImg; it only serves as the source for cropping faceImg at rtFace. With rtFace null,
     * faceImg keeps its old value; a crop outside the bitmap throws inside createBitmap and sets
     * faceImg to null.
     */
    public void SetBitmap(Bitmap stdCardIm, Bitmap kernelImg) {
        this.stdCardIm = null;

        if (stdCardIm != null)
            this.stdCardIm = stdCardIm;
        if (kernelImg != null) {
            Bitmap rawface = null;
            if (rtFace != null) {
                try {
                    rawface = Bitmap.createBitmap(kernelImg, rtFace.left, rtFace.top, rtFace.width(), rtFace.height());
                } catch (Exception e) {
                    rawface = null;
                }

                faceImg = rawface;
            }

        }
    }

    /**
     * Labels the result colour when nColorType is 1 and scan for any other value; unset text
     * fields print as "null".
     */
    public String getText() {
        String info = "VeiwType = " + imgtype;
        if (nColorType == 1)
            info += "  类型:  彩色";
        else
            info += "  类型:  扫描";
        info += "\n证  号:" + szCardID + "\n姓  名:" + szName + "\n性  别:" + szSex
                + "\n国  籍:" + szNation +
                "\n住  址:" + szAddress + "\n出生日期:" + szBirth + "\n初次领证时间:" + szIssue +
                "\n准驾车型:" + szClass + "\n有效期至日期" + szValid;
        return info;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the nine strings, in the order the private constructor reads them; changing one
     * side needs the same change on the other.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(szName);
        dest.writeString(szSex);
        dest.writeString(szNation);
        dest.writeString(szCardID);
        dest.writeString(szAddress);
        dest.writeString(szBirth);
        dest.writeString(szIssue);
        dest.writeString(szClass);
        dest.writeString(szValid);
    }

    @Override
    public String toString() {
        // Lists the nine strings in parcel order, one per line, without labels.
        return szName + "\n" + szSex + "\n" + szNation + "\n" + szCardID + "\n" + szAddress + "\n" + szBirth
                + "\n" + szIssue + "\n" + szClass + "\n" + szValid;
    }


    /**
     * Parses with no bitmaps and ignores parseRecoResult's return value: on a parse failure the
     * CardInfo's item list is empty and every field of the returned result is null. Each item is
     * tested against every keyword, so when two items share a keyword the later one wins. A rect
     * with fewer than four comma-separated parts, or a non-number, throws out of this method
     * because nothing here catches it.
     */
    public static EXDRCardResult decode(String xml) {
        CardInfo cardinfo = new CardInfo();
        cardinfo.parseRecoResult(xml, null, null);

        EXDRCardResult ecr = new EXDRCardResult();
        Iterator<RecoItem> itemIt = cardinfo.itemArray.iterator();
        while (itemIt.hasNext()) {

            RecoItem item = itemIt.next();
            if (item.KeyWord.equals("证号")) {
                ecr.szCardID = item.OCRText;
                // "12,30,200,58" becomes Rect(12, 30, 200, 58), read as left, top, right, bottom,
                // which is 188 wide and 28 high.
                String[] tmp = item.rect.split(",");
                ecr.rtCardID = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("姓名")) {
                ecr.szName = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtName = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("性别")) {
                ecr.szSex = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtSex = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("国籍")) {
                ecr.szNation = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtNation = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("住址")) {
                ecr.szAddress = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtAddress = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("出生日期")) {
                ecr.szBirth = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtBirth = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("初次领证时间")) {
                ecr.szIssue = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtIssue = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("准驾车型")) {
                ecr.szClass = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtClass = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("有效期至日期")) {
                ecr.szValid = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtValid = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            // The face keyword only sets rtFace; no text is kept and no face bitmap is cropped
            // here.
            if (item.KeyWord.equals("人脸区域")) {
                String[] tmp = item.rect.split(",");
                ecr.rtFace = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
        }
        return ecr;
    }

    /**
     * Same keyword mapping as the XML overload but on an already parsed CardInfo, which must not
     * be null. faceImg is left null even when the CardInfo cropped one; SetBitmap can crop it from
     * rtFace afterwards.
     */
    public static EXDRCardResult decode(CardInfo cardinfo) {


        EXDRCardResult ecr = new EXDRCardResult();
        // stdCardIm takes the CardInfo's kernelImg, not its cardImg.
        ecr.stdCardIm = cardinfo.kernelImg;

        Iterator<RecoItem> itemIt = cardinfo.itemArray.iterator();
        while (itemIt.hasNext()) {

            RecoItem item = itemIt.next();
            if (item.KeyWord.equals("证号")) {
                ecr.szCardID = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtCardID = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("姓名")) {
                ecr.szName = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtName = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("性别")) {
                ecr.szSex = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtSex = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("国籍")) {
                ecr.szNation = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtNation = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("住址")) {
                ecr.szAddress = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtAddress = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("出生日期")) {
                ecr.szBirth = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtBirth = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("初次领证时间")) {
                ecr.szIssue = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtIssue = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("准驾车型")) {
                ecr.szClass = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtClass = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("有效期至日期")) {
                ecr.szValid = item.OCRText;
                String[] tmp = item.rect.split(",");
                ecr.rtValid = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
            if (item.KeyWord.equals("人脸区域")) {
                String[] tmp = item.rect.split(",");
                ecr.rtFace = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
            }
        }
        return ecr;
    }

    /**
     * Records are read until pos reaches len, which must not exceed data.length. Trace with bytes
     * 22 41 42 20 23 4D and len 6: the tag at 0 gives startpos 1, the scan stops at the space at
     * 3, "AB" goes to szName and pos moves to 4; the tag at 4 gives startpos 5, the scan stops at
     * len 6, "M" goes to szSex, pos becomes 7 and the loop ends.
     */
    public static EXDRCardResult decode(byte[] data, int len) {
        int pos = 0;
        String lastdata = null;
        EXDRCardResult cardinfo = new EXDRCardResult();
        while (pos < len) {
            // each field: one type byte followed by text up to the next space
            int startpos = pos + 1;
            pos = startpos;
            // The bound is checked before each byte is read, so a record with no trailing space
            // ends at len, and an empty record ends at the byte right after the tag.
            while (pos < len && data[pos] != 0x20)
                pos++;

            try {
                lastdata = new String(data, startpos, pos - startpos, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The tag byte sits just before the text. Tags outside 0x21 to 0x29 are skipped though
            // their text is still consumed, and a repeated tag overwrites the earlier value.
            if (data[startpos - 1] == 0x21)
                cardinfo.szCardID = lastdata;
            else if (data[startpos - 1] == 0x22)
                cardinfo.szName = lastdata;
            else if (data[startpos - 1] == 0x23)
                cardinfo.szSex = lastdata;
            else if (data[startpos - 1] == 0x24)
                cardinfo.szNation = lastdata;
            else if (data[startpos - 1] == 0x25)
                cardinfo.szAddress = lastdata;
            else if (data[startpos - 1] == 0x26)
                cardinfo.szBirth = lastdata;
            else if (data[startpos - 1] == 0x27)
                cardinfo.szIssue = lastdata;
            else if (data[startpos - 1] == 0x28)
                cardinfo.szClass = lastdata;
            else if (data[startpos - 1] == 0x29)
                cardinfo.szValid = lastdata;


            // Steps over the space separator so that the next pass reads the following record's
            // tag byte.
            pos++;
        }
        return cardinfo;
    }


}
