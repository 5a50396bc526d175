/*
 * Receives the programme tapped in a guide or reached through playNext.
 */
package com.telraren.eitvplay.player.epg;

import com.telraren.eitvcloudapi.model.ProgramInfo;

public interface EpgProgramListener {

    void onProgramSelected(ProgramInfo programInfo);
}
