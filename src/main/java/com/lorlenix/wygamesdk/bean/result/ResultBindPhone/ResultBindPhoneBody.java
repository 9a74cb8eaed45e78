/*
 * Adds nothing to the shared public result; it is a separate type just for the bind-phone answer.
 */
package com.lorlenix.wygamesdk.bean.result.ResultBindPhone;

import com.lorlenix.wygamesdk.bean.result.ResultPublic.ResultPublicBody;

public class ResultBindPhoneBody extends ResultPublicBody {
}
