/*
 * Click callback with four overloads: three generic ones taking a BaseResponse subtype, optionally
 * with a DataType and a position, and one taking any Object with a DataType and a position.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.entity.BaseResponse;

public interface IndividualClickListener {

	public <T extends BaseResponse> void individualClicked( T response);
	public <T extends BaseResponse> void individualClicked	( T response,
																														DataType dataType		);
	public <T extends BaseResponse> void individualClicked	( T response,
																														DataType dataType, 
																														int position				);
	public void individualClicked	(	Object object,
																		DataType dataType,
																		int position							);
	
}
