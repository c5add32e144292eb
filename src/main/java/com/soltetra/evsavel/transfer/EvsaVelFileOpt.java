package com.soltetra.evsavel.transfer;

/**
 * Options of the file transfer object.
 */
public class EvsaVelFileOpt {

}
