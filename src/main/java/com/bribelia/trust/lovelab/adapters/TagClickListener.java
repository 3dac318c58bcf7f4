/*
 * Turns a tap on a view into a call on an IndividualClickListener, choosing the reported DataType
 * from the Integer tag set on the view. The constructors store the payload in one of three fields,
 * chatObject, currentObject or obj, depending on which overload matches the argument's static
 * type. Each tag case reads only certain fields, so the tag and the constructor used must match
 * for a tap to be delivered. A view with no tag produces no callback.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.view.View;

import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.ChatRoom;

import java.util.Date;

public class TagClickListener<T extends BaseResponse> implements View.OnClickListener {

    private Context context;
    private int position;
    private ChatRoom chatObject;
    /**
     * Set by the typed constructor, for arguments whose static type is a BaseResponse subtype.
     */
    private T currentObject;
    /**
     * Set by the Object constructor, for example with a String URL; the 1045 and 1046 cases can
     * also fill it from currentObject.
     */
    private Object obj;
    private IndividualClickListener link;

    /**
     * Leaves link and every payload field unset, so the branches that check them deliver nothing.
     */
    public TagClickListener(Context context) {
        this.context = context;
    }

    public TagClickListener(Context context, int position, ChatRoom chatObject, IndividualClickListener link) {
        this.context = context;
        this.position = position;
        this.chatObject = chatObject;
        this.link = link;
    }

    public TagClickListener(Context context, int position, T currentObject, IndividualClickListener link) {
        this.context = context;
        this.position = position;
        this.currentObject = currentObject;
        this.link = link;
    }

    public TagClickListener(Context context, int position, Object obj1, IndividualClickListener link) {
        this.context = context;
        this.position = position;
        this.obj = obj1;
        this.link = link;
    }

    @Override
    public void onClick(View v) {

        long time = new Date().getTime();

        // The tag must be an Integer or null; a tag of any other type makes this cast throw
        // ClassCastException.
        Integer viewTag = (Integer) v.getTag();

        // The view's tag decides which data type is reported to the link
        if (viewTag != null) {
            switch (viewTag) {
                case 1068:
                    try {
                        // This case and 1069 pass the tag itself instead of the position as the
                        // third argument, and the try swallows any exception, including one from a
                        // null link.
                        link.individualClicked(obj, DataType.USER, 1068);
                    } catch (Exception e) {
                    }
                    break;
                case 1069:
                    try {
                        link.individualClicked(obj, DataType.USER, 1069);
                    } catch (Exception e) {
                    }
                    break;
                case 339:
                    try {
                        if (link != null && currentObject != null)
                        {
                            link.individualClicked(currentObject, DataType.NAVIGATIONDRAWERTABITEM, position);
                        }
                    } catch (Exception e) {
                    }

                    break;
                case 340:

                    // Unlike 339, this case has no try, so an exception from the callback reaches
                    // the view's click dispatch.
                    if (link != null && currentObject != null)
                    {
                        link.individualClicked(currentObject, DataType.NAVIGATIONDRAWERTABITEM_GUEST, position);
                    }
                    break;
                case 1066:

                    // Prefers chatObject, then currentObject, then obj, so the payload is reported
                    // as CHATOBJECT whichever constructor was used; 1067 does the same.
                    if (chatObject != null) {
                        link.individualClicked(chatObject, DataType.CHATOBJECT, position);
                    } else if (currentObject != null) {
                        link.individualClicked(currentObject, DataType.CHATOBJECT, position);
                    } else if (obj != null) {
                        link.individualClicked(obj, DataType.CHATOBJECT, position);
                    }
                    break;
                case 1067:
                    if (chatObject != null) {
                        link.individualClicked(chatObject, DataType.CHATOBJECT, position);
                    } else if (currentObject != null) {
                        link.individualClicked(currentObject, DataType.CHATOBJECT, position);
                    } else if (obj != null) {
                        link.individualClicked(obj, DataType.CHATOBJECT, position);
                    }

                    break;
                case 1045:
                    if (obj == null) {
                        // The fallback writes into the field, so after the first tap obj stays set
                        // to currentObject for later taps on this listener.
                        obj = currentObject;
                    }
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.PHOTO, position);
                    }
                    break;
                case 1046:
                    if (obj == null) {
                        obj = currentObject;
                    }
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.PHOTO_RETURN_OBJECT, position);
                    }
                    break;
                case 1003:
                    // Reads only currentObject, so a payload passed through the Object constructor
                    // leaves this case silent.
                    if (link != null && currentObject != null) {
                        link.individualClicked(currentObject, DataType.FACEBOOKDATAOBJECT, position);
                    }
                    break;
                case 1004:
                    // This case and the ones through 1034 read only obj, so they need a payload
                    // passed through the Object constructor.
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.FACEBOOKDATAOBJECT, position);
                    }
                    break;
                case 1031:
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.INSTAGRAMDATAOBJECT, position);
                    }
                    break;
                case 1032:
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.USER, position);
                    }
                    break;
                case 1033:
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.CONTACT_ADDRESS, position);
                    }
                    break;
                case 1035:
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.CONTACT_EMAIL, position);
                    }
                    break;
                case 1034:
                    if (link != null && obj != null) {
                        link.individualClicked(obj, DataType.CONTACT_PHONE, position);
                    }
                    break;
                case 1081:
                    try {
                        // 1081 and 1082 both report DETAILS with the position; the try hides
                        // failures such as a null link.
                        link.individualClicked(obj, DataType.DETAILS, position);
                    } catch (Exception e) {
                    }
                    break;
                case 1082:
                    try {
                        link.individualClicked(obj, DataType.DETAILS, position);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        } else {
            int id = v.getId();


        }
    }

}
