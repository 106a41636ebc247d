package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

/** Stand-in for the platform's show parameter of a bill form. */
public class BillShowParameter extends BaseShowParameter {
}
