// Stand-in for the ERP platform: the image bean's interface.
package com.zaldator.core.share.localinterface;

import com.zaldator.core.share.dto.ge.ImageDto;

public interface ImageLocal {

    ImageDto getImageFile(String code, boolean isThumbnail);
}
