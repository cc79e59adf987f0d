package com.gallato.data.lib.api.dataserver;

/**
 * A piece of data of one type, turned into the bytes a live listener receives by
 * DataHelper.dataToBytes.
 */
public interface IData {
}
