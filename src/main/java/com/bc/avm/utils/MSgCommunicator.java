/*
 * Lazily created singleton that relays download progress and install results to one registered
 * EpisodeFragment. setActivity must be called before either receive method, because the fragment
 * reference is otherwise null and the call throws.
 */
package com.bc.avm.utils;

import com.bc.avm.series.episodes.EpisodeFragment;

public class MSgCommunicator {
    public static MSgCommunicator instance;
    EpisodeFragment episodeFragment;

    private MSgCommunicator(){

    }
    public static MSgCommunicator getInstance(){
        if(instance==null){
            instance = new MSgCommunicator();
        }
        return instance;
    }

    public void receiveMsg(int msg,String episodeId,String seriesId){
        episodeFragment.updateProgess(msg,episodeId,seriesId);
    }
    public void receiveUIUpdateMsg(int msg,String episodeId,String seriesId,boolean downloadStatusUiUpdator){
        episodeFragment.updateUIAfterInstallation(msg,episodeId,seriesId,downloadStatusUiUpdator);
    }

    public void setActivity(EpisodeFragment episodeFragment){
        this.episodeFragment = episodeFragment;
    }

}
