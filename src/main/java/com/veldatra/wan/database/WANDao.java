/*
 * Room queries for the Publication and Edition tables. Each Single is a one-shot read, while each
 * Flowable re-emits whenever its table changes. Selecting a publication takes flushSelected then
 * setSelected, so only one row keeps the flag.
 */
package com.veldatra.wan.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

@Dao
public interface WANDao {

    // Publication
    @Insert
    void insert(Publication publication);

    @Update
    void update(Publication publication);

    @Query("SELECT logoURL FROM Publication WHERE publicationCode = :publicationCode")
    Single<String> getPublicationLogo(String publicationCode);

    // Edition
    @Insert
    void insert(Edition edition);

    /**
     * Room runs the batch in one transaction, so a duplicate editionID rolls back every row in the
     * call.
     */
    @Insert
    void insert(Edition... edition);

    @Update
    void update(Edition edition);

    @Delete
    void delete(Edition edition);

    @Query("DELETE FROM Edition")
    void deleteEdition();

    @Query("SELECT * FROM Edition WHERE publicationCode = :publicationCode ORDER BY publicationDate DESC")
    Single<List<Edition>> getEditionsForPublication(String publicationCode);

    /**
     * With no matching row the Single signals an error instead of emitting.
     */
    @Query("SELECT * FROM Edition WHERE publicationCode = :publicationCode ORDER BY publicationDate DESC LIMIT 1")
    Single<Edition> getFirstEdition(String publicationCode);

    /**
     * Moves an edition from PROCESSING to DOWNLOADED; an edition in any other state is left
     * unchanged.
     */
    @Query("UPDATE Edition SET editionState = 'DOWNLOADED' WHERE editionState = 'PROCESSING' AND editionID = :editionID")
    void updateState(String editionID);

    /**
     * Returns editions in the DOWNLOADED, PROCESSING, READ or ERROR states, most recent
     * downloadDate first.
     */
    @Query("SELECT * FROM Edition WHERE editionState == 'DOWNLOADED' OR editionState == 'PROCESSING' OR editionState == 'READ' OR editionState == 'ERROR' ORDER BY downloadDate DESC")
    Single<List<Edition>> getLiveEditions();

    /**
     * Resets every row still marked DOWNLOADING to the given state, stored through the converter
     * as its name.
     */
    @Query("UPDATE Edition SET editionState = :state WHERE editionState = 'DOWNLOADING'")
    void clearDownloading(Edition.EditionState state);

    @Query("SELECT * FROM Publication WHERE isAvailable = 1")
    Flowable<List<Publication>> getLivePublications();

    @Query("SELECT * FROM Publication WHERE isAvailable = 1")
    Single<List<Publication>> getPublications();

    @Update
    void updatePublications(Publication... publication);

    @Query("UPDATE Publication SET isSelected = 0")
    void flushSelected();

    @Query("UPDATE Publication SET isSelected = 1 WHERE publicationCode = :publicationCode")
    void setSelected(String publicationCode);

    @Query("SELECT * FROM Publication WHERE isSelected = 1 LIMIT 1")
    Flowable<Publication> getSelected();
}
