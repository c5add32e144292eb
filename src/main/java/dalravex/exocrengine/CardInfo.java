/*
 * Parses the recognizer's XML result into a card type, a page type, optional boundary and
 * extract-mode codes and a list of RecoItem entries, and crops a face bitmap from the kernel image
 * when one item marks the face region. parseRecoResult fills the shared public fields and
 * itemArray, which toString, checkInfo and the parcel methods then read. Only the four integer
 * fields and itemArray cross a Parcel, so bitmaps, hasShadow and faceRect keep their defaults in a
 * copy made by CREATOR.
 */
package dalravex.exocrengine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CardInfo implements Parcelable {

    public int cardType;      //卡的ID
    public int pageType;
    public int boundAryooi;
    public int extractImageMode;

    public int hasShadow;   //是否有遮挡，只在cardType为1000时读取
    public Bitmap kernelImg; //卡核心内容图像
    public Bitmap cardImg;   //卡的图像
    public Bitmap faceImg;    //人脸图像

    /**
     * Face rectangle in kernel-image coordinates, taken from the item whose keyword is 人脸区域;
     * parseRecoResult does not reset it, so a value from an earlier call stays when a later result
     * has no such item.
     */
    private Rect faceRect;
    public ArrayList<RecoItem> itemArray = new ArrayList<RecoItem>();

    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    public CardInfo() {
    }

    /**
     * Both bitmaps are stored before parsing, so they stay set even when the method returns false.
     * The XML is encoded to GBK bytes and parsed with DOM; any exception, such as a missing
     * required attribute (cardtypeid, pagetype, occlusion for type 1000, or any of the four
     * OCRItem attributes) or a non-numeric value, is printed and gives false, with fields assigned
     * so far left in place.
     */
    public boolean parseRecoResult(String xml, Bitmap imgCard, Bitmap imgKernel) {
        if (cardImg != null)
            cardImg = null;
        cardImg = imgCard;

        kernelImg = imgKernel;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("gbk"));
            Document dom = builder.parse(bais);
            Element root = dom.getDocumentElement();
            // A root element not named CARD, ignoring case, skips all parsing and falls through to
            // return false.
            if (root.getNodeName().compareToIgnoreCase("CARD") == 0) {
                cardType = Integer.valueOf(root.getAttributes().getNamedItem("cardtypeid").getNodeValue());
                pageType = Integer.valueOf(root.getAttributes().getNamedItem("pagetype").getNodeValue());
                // boundaryooi and extractimagemode are optional; when absent the fields keep their
                // previous values, 0 on a new instance.
                if(root.getAttributes().getNamedItem("boundaryooi") != null)
                    boundAryooi = Integer.valueOf(root.getAttributes().getNamedItem("boundaryooi").getNodeValue());
                if(root.getAttributes().getNamedItem("extractimagemode") != null)
                    extractImageMode = Integer.valueOf(root.getAttributes().getNamedItem("extractimagemode").getNodeValue());
                if (cardType == 1000)
                    hasShadow = Integer.valueOf(root.getAttributes().getNamedItem("occlusion").getNodeValue());
                NodeList list = root.getChildNodes();
                // Whitespace text between elements also counts as a child node, so this only
                // rejects a CARD element with nothing inside it.
                if (list.getLength() < 1) {
                    return false;
                }

                for (int i = 0; i < list.getLength(); i++) {
                    Node n = list.item(i);
                    if (n.getNodeName().compareToIgnoreCase("CONTENT") == 0) {
                        // The list is cleared at each CONTENT element, so with several CONTENT
                        // elements only the last one's items remain; with none, itemArray keeps
                        // what an earlier call left.
                        itemArray.clear();
                        NodeList listItems = n.getChildNodes();
                        for (int j = 0; j < listItems.getLength(); j++) {
                            Node item = listItems.item(j);
                            if (item.getNodeName().compareToIgnoreCase("OCRItem") == 0) {
                                RecoItem itemData = new RecoItem();
                                itemData.ItemID = Integer.valueOf(item.getAttributes().getNamedItem("ItemID").getNodeValue());
                                itemData.KeyWord = item.getAttributes().getNamedItem("KeyWord").getNodeValue();
                                itemData.OCRText = item.getAttributes().getNamedItem("OCRText").getNodeValue();
                                itemData.rect = item.getAttributes().getNamedItem("rect").getNodeValue();
                                itemArray.add(itemData);

                                if (itemData.KeyWord.equals("人脸区域")) {
                                    // rect is left,top,right,bottom: "10,20,110,160" gives a
                                    // rectangle 100 wide and 140 high.
                                    String[] tmp = itemData.rect.split(",");
                                    faceRect = new Rect(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]), Integer.parseInt(tmp[3]));
                                }
                            }
                        }
                    }
                }
                // A crop outside the kernel image's bounds throws inside createBitmap and leaves
                // faceImg null; a null kernel image or no face rectangle also leaves it null.
                faceImg = null;
                if (imgKernel != null && faceRect != null) {
                    Bitmap rawface = null;
                    try {
                        rawface = Bitmap.createBitmap(imgKernel, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
                    } catch (Exception e) {
                        rawface = null;
                    }

                    if (rawface != null) {
                        faceImg = rawface;
                    }
                }
                // True once a CARD root with children was read, even if no OCRItem was found.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public String toString() {
        String info = "";

        // The first two labels have no separator, so a boundAryooi of 2 prints as "boundAryooi2".
        info += "boundAryooi" + boundAryooi + "\nextractImageMode" + extractImageMode
                + "\nCardType:" + cardType + ", PageType:" + pageType + "\n";
        info += "ItemCount:" + itemArray.size() + "\n";
        Iterator<RecoItem> itemIt = itemArray.iterator();
        while (itemIt.hasNext()) {
            RecoItem item = itemIt.next();
            info += "ItemID:" + item.ItemID + ", KeyWord:" + item.KeyWord + ", OCRText:" + item.OCRText + "\n";
        }
        return info;
    }

    /**
     * Joins each item's OCRText with a trailing newline; an empty list yields an empty string.
     */
    public String checkInfo() {
        String errstr = "";
        Iterator<RecoItem> itemIt = itemArray.iterator();
        while (itemIt.hasNext()) {
            RecoItem item = itemIt.next();
            errstr += item.OCRText + "\n";
        }

        return errstr;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor below, or every
        // later value shifts.
        dest.writeInt(cardType);
        dest.writeInt(pageType);
        dest.writeInt(boundAryooi);
        dest.writeInt(extractImageMode);
        dest.writeList(itemArray);
    }


    private CardInfo(Parcel in) {
        cardType = in.readInt();
        pageType = in.readInt();
        boundAryooi = in.readInt();
        extractImageMode = in.readInt();
        itemArray = in.readArrayList(RecoItem.class.getClassLoader());
    }
}
