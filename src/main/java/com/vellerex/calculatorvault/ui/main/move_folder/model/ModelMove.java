package com.vellerex.calculatorvault.ui.main.move_folder.model;

import com.vellerex.calculatorvault.ui.main.picture.model.PicturesModel;

/**
 * One target folder on the move screen: the same name, path and count as a vault folder.
 */
public class ModelMove extends PicturesModel {
}
