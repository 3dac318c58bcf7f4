/*
 * Long-click callback taking an Object and a DataType; its type parameter T, bounded by
 * BaseResponse, appears in no argument.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.entity.BaseResponse;

public interface IndividualLongClickListener {

	public <T extends BaseResponse> void individualLongClicked	(	Object object,
																																	DataType dataType		);
	
}
