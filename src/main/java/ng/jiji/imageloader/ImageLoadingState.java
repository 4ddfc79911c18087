/*
 * States of a single image load: PENDING and LOADING are unfinished, every other value counts as
 * finished, and only ERROR counts as an error.
 */
package ng.jiji.imageloader;

public enum ImageLoadingState {
    PENDING,
    LOADED_FROM_MEMORY,
    LOADED_FROM_FILE,
    LOADED_FROM_NETWORK,
    LOADING,
    ERROR,
    EMPTY;

    public boolean isFinished(){
        switch (this){
            case PENDING:
            case LOADING:
                return false;
            default:
                return true;
        }
    }

    public boolean isError() {
        return this == ERROR;
    }
}
