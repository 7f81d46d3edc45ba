/*
 * Carries an agreement identifier together with the attachment records that go with it, as a plain
 * mutable holder with one getter and setter per field and no validation or defaults.
 */
package com.ralvador.app.pairing.newest.entity;

import com.ralvador.app.pairing.old.bean.AttachmentListInfo;

import java.util.List;

public class AgreementRequestEntity {


    /**
     * agreementId : 服务协议ID
     * agreementAttachmentList : [{"attachmentCategory":"附件分类","attachmentName":"文件名称","ossPath":"文件OSS路径","fileExtension":"文件后缀"},{"attachmentCategory":"agreement","attachmentName":"1233","fileExtension":".pdf","ossPath":"function/serviceCenter/e252e09c-2570-43dd-83e1-691550161049.pdf"}]
     */

    private int agreementId;
    /**
     * Null until set. The getter returns the same list reference that was stored, so changes made
     * through either side show up in the other.
     */
    private List<AttachmentListInfo> agreementAttachmentList;

    public int getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(int agreementId) {
        this.agreementId = agreementId;
    }

    public List<AttachmentListInfo> getAgreementAttachmentList() {
        return agreementAttachmentList;
    }

    public void setAgreementAttachmentList(List<AttachmentListInfo> agreementAttachmentList) {
        this.agreementAttachmentList = agreementAttachmentList;
    }

}
