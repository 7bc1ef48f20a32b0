/*
 * ORMLite entity for the "english" table, mapping a generated id, a word and its translation.
 * getTranslation passes the stored text through KamusDatabaseHelper.decodeText unless the object
 * was built with enc set to false.
 */
package com.velsavan.kamusinggrisoff.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import unnamed.KamusDatabaseHelper;

@DatabaseTable(tableName = "english")
public class English {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String word;
    @DatabaseField
    private String translation;

    /**
     * Not a DatabaseField, so it is never stored; rows ORMLite builds through the no-arg
     * constructor keep the default true and get decoded translations.
     */
    private boolean enc = true;

    public English() {
    }

    public English(String word, String translation) {
        this.word = word;
        this.translation = translation;
    }

    public English(String word, String translation, boolean enc) {
        this.word = word;
        this.translation = translation;
        this.enc = enc;
    }

    /**
     * @return The id
     */
    public int getId() {
        return this.id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The translation
     */
    public String getTranslation() {
        // setTranslation stores its argument unchanged, so the same stored string can come back
        // decoded or as is, depending only on enc.
        if(enc){
            return KamusDatabaseHelper.decodeText(this.translation);
        }else{
            return this.translation;
        }

    }

    /**
     * 
     * @param translation
     *     The translation
     */
    public void setTranslation(String translation) {
        this.translation = translation;
    }

    /**
     * 
     * @return
     *     The word
     */
    public String getWord() {
        return this.word;
    }

    /**
     * 
     * @param word
     *     The word
     */
    public void setWord(String word) {
        this.word = word;
    }

}
