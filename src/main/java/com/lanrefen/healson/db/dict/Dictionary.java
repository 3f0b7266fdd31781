/*
 * Code-dictionary row read through getCodeNo and getCodeName. DBBeanUtils sees only the fields
 * declared here, not the results list inherited from ArrayRequest.
 */
package com.lanrefen.healson.db.dict;

import com.lanrefen.healson.load.ArrayRequest;

/**
 * T_dictionary 的一行：编码字典
 */
public class Dictionary extends ArrayRequest<Dictionary> {

    private int id;
    private int urlId;
    private String codeTitle;
    private String codeTitleDesc;
    private String codeNo;
    private String codeName;
    private int seqNo;

    public String getCodeNo() {
        return codeNo;
    }

    public String getCodeName() {
        return codeName;
    }
}
