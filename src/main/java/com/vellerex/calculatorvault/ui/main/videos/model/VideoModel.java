package com.vellerex.calculatorvault.ui.main.videos.model;

import com.vellerex.calculatorvault.ui.main.picture.model.PicturesModel;

/**
 * One video folder of the vault grid: the same name, path and count as a picture folder.
 */
public class VideoModel extends PicturesModel {
}
