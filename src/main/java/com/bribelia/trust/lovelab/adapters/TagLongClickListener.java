/*
 * Reports a long press on a tagged view to an IndividualLongClickListener and consumes the event.
 * The payload sits in currentObject or object, depending on which constructor matches the
 * argument's static type. currentObject is reported as NAVIGATIONDRAWERTABITEM and object as
 * CHATOBJECT, once each for any non-null Integer tag, while a null tag reports nothing.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.view.View;

import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.entity.BaseResponse;

public class TagLongClickListener<T extends BaseResponse> implements View.OnLongClickListener {

    private Context context;
    private int position;
    private T currentObject;
    private Object object;
    private IndividualLongClickListener link;

    public TagLongClickListener(Context context) {
        this.context = context;
    }

    public TagLongClickListener(Context context, int position, T currentObject, IndividualLongClickListener link) {
        this.context = context;
        this.position = position;
        this.currentObject = currentObject;
        this.link = link;
    }

    public TagLongClickListener(Context context, int position, Object object, IndividualLongClickListener link) {
        this.context = context;
        this.position = position;
        this.object = object;
        this.link = link;
    }

    @Override
    public boolean onLongClick(View v) {

        // Tags must be Integer or null; a tag of another type makes this cast throw
        // ClassCastException.
        Integer viewTag = (Integer) v.getTag();

        if (viewTag != null) {

            switch (viewTag) {
                case 339:
                    if (link != null && currentObject != null)
                    {
                        // Together with the check below, this gives each non-null tag at most one
                        // NAVIGATIONDRAWERTABITEM callback, whether the tag is 339 or not.
                        link.individualLongClicked(currentObject, DataType.NAVIGATIONDRAWERTABITEM);
                    }
                    break;
                default:
                    break;
            }

            // These two checks run for every non-null tag; the first skips 339, already handled above.
            if (viewTag != 339 && link != null && currentObject != null)
            {
                link.individualLongClicked(currentObject, DataType.NAVIGATIONDRAWERTABITEM);
            }

            if (link != null && object != null)
            {
                link.individualLongClicked(object, DataType.CHATOBJECT);
            }
        } else {
            int id = v.getId();


        }

        // The long click is consumed, so lifting the finger does not also deliver a click.
        return true;
    }




}
